/*
 * Builds and pushes the contents of every listed widget for one track. It reads album id and art
 * path from the library database, reads title, artist and the rest from the file tags or the cue
 * sheet, and resolves an art key. When that key differs from the theme stored on the provider, it
 * clears the cached bitmap and starts a Glide load. For each widget it then sets the play/pause,
 * shuffle and repeat buttons and four formatted text lines, and pushes the views. Last, it queues
 * an AlbumArtApplier or a DefaultArtApplier on the provider queue, which adds the art afterwards.
 */
package prirelor.gmmp.widgets;

import android.appwidget.AppWidgetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.widget.RemoteViews;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.art.AlbumArtFinder;
import prirelor.gmmp.data.art.loader.ArtSource;
import prirelor.gmmp.data.cue.CueFile;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.track.CueTrack;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.util.DeviceUtils;
import prirelor.gmmp.util.FileUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.TagFormatter;

import java.io.File;

class WidgetUpdateTask
    implements Runnable
{
    final WidgetUpdater provider;
    final TrackItem item;
    final int[] appWidgetIds;
    final int startId;
    final AppWidgetManager widgetManager;

    WidgetUpdateTask(WidgetUpdater provider, TrackItem item, int[] appWidgetIds, int startId, AppWidgetManager widgetManager)
    {
        this.provider = provider;
        this.item = item;
        this.appWidgetIds = appWidgetIds;
        this.startId = startId;
        this.widgetManager = widgetManager;
    }

    @Override
    public void run()
    {
        try
        {
            // The item's string form serves as the file path, both for tag reading and for the
            // folder name below.
            String filename = item.toString();
            boolean playing = false;
            // Shuffle and repeat modes are stored as strings and parsed to ints with default 0;
            // the accent color is only used for shuffle mode 2.
            int shuffle = PreferenceUtil.getStringAsInt(provider.context, "gen_shuffle_mode", "0");
            int repeat = PreferenceUtil.getStringAsInt(provider.context, "gen_repeat_mode", "0");
            int accentColor = PreferenceUtil.getInt(provider.context, "ui_accent_color", Color.parseColor("#ff9800"));

            if (appWidgetIds == null)
            {
                return;
            }

            // Only selection state 2 counts as playing; the flag later picks the play/pause icon.
            if (SelectionEvent.currentSelection() == 2)
            {
                playing = true;
            }

            LibraryDatabase db = DataManager.getInstance().getDatabase();
            String albumArt = null;
            long albumId = -1;

            if (db != null)
            {
                Cursor cursor = null;

                try
                {
                    // Only the first matching row is read; with no row or any failure, albumId
                    // stays -1 and albumArt stays null.
                    cursor = db.queryTracks(provider.context, item, new String[]{ "album_id", "album_art" });

                    if (cursor.moveToFirst())
                    {
                        albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                        albumArt = cursor.getString(cursor.getColumnIndex("album_art"));

                        // An empty stored path counts as no art, so the finder below gets a chance
                        // to search.
                        if ("".equals(albumArt))
                        {
                            albumArt = null;
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger.logException("WidgetUpdateService", e);
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
            }

            // needUpdate is true exactly when the filename is non-null; it gates the metadata, the
            // text lines and the art applier.
            boolean needUpdate = false;

            String artist = null;
            String album_artist = null;
            String album = null;
            String trackName = null;
            int year = 0;
            long trackNo = -1;
            int length = 0;

            Tag tag = null;

            if (filename != null)
            {
                needUpdate = true;

                // Cue tracks take artist, title, length and number from the track, and album,
                // year, performer and tag from their cue sheet, instead of reading the file's
                // tags.
                if (item instanceof CueTrack)
                {
                    CueTrack ct = (CueTrack) item;

                    if (ct != null)
                    {
                        CueFile cue = ct.getCueSheet();

                        artist = ct.getArtist();
                        trackName = ct.getTitle();
                        album = cue.getTitle();
                        year = cue.getYear();
                        length = ct.getLength();
                        album_artist = cue.getPerformer();
                        trackNo = ct.getTrackNumber();
                        tag = cue.getTag();
                    }
                }
                else
                {
                    // Other items have their tags read from the file itself.
                    tag = new Tag(filename, true);

                    artist = tag.getArtist();
                    trackName = tag.getTrackName();
                    album_artist = tag.getAlbumArtist();
                    album = tag.getAlbum();
                    year = tag.getYear();
                    length = tag.getLength();
                    trackNo = tag.getTrackNo();

                    File file = new File(filename);

                    // Empty tags fall back to the file: for /music/Foo/01.flac an empty title
                    // becomes 01.flac, and an empty album takes the parent folder name.
                    if ("".equals(trackName))
                    {
                        trackName = file.getName();
                    }

                    if ("".equals(album))
                    {
                        album = FileUtils.getParentFolderName(file);
                    }
                }
            }

            // The finder is only consulted when the database gave no art path.
            if (needUpdate && albumArt == null)
            {
                // An empty album artist falls back to the track artist; a null one stays null and
                // skips the finder.
                if (album_artist != null && album_artist.equals(""))
                {
                    album_artist = artist;
                }

                // The finder needs an album artist, an album and a library album id; tracks the
                // query did not find keep albumId -1 and get no search.
                if ((album_artist != null && album != null) && albumId != -1)
                {
                    boolean download = PreferenceUtil.getBoolean(provider.context, "gen_albumart_autodownload", true);
                    albumArt = AlbumArtFinder.findAlbumArt(provider.context, albumId, album_artist, album, download, true);
                }
            }

            // The raw key of the art source identifies the image and is compared with the key the
            // provider kept from the last update.
            ArtSource artSource = new ArtSource(provider.context, albumArt, item);
            String newKey = artSource.getRawKey();

            FutureTarget<Bitmap> loadBitmap = null;

            // A reload starts when the key changed to another non-null value or went from set to
            // null; if both keys are null or equal, loadBitmap stays null and the appliers reuse
            // provider.albumArt.
            if ((newKey != null && !newKey.equals(provider.theme)) || (provider.theme != null && newKey == null))
            {
                // Dropping the cached bitmap keeps appliers from showing the previous track's art;
                // with a null key nothing is loaded and they fall back to the default cover.
                provider.albumArt = null;
                provider.theme = newKey;

                try
                {
                    // The request size is the shorter display side capped at 800: a 1080x1920
                    // screen gives 800, a 480x800 screen gives 480.
                    Point size = new Point(800, 800);
                    DeviceUtils.getDisplaySize(provider.context, size);
                    int prefSize = Math.min(Math.min(size.x, size.y), 800);

                    if (newKey != null)
                    {
                        // Glide returns a future at once; each AlbumArtApplier blocks on get()
                        // until the square, center-cropped bitmap is ready.
                        loadBitmap = Glide.with(provider.context).load(artSource).asBitmap().centerCrop().into(prefSize, prefSize);
                    }
                }
                catch (Throwable e)
                {
                    // On failure loadBitmap stays null, so the appliers show the default cover.
                    Logger.logException("WidgetUpdateService", e);
                }
            }

            // Despite its name this holds the file's parent folder name, and it is passed to every
            // line format.
            String durationString = FileUtils.getParentFolderName(new File(filename));

            for (int appWidgetId : appWidgetIds)
            {
                // Display options are stored per widget by appending the widget id to the
                // preference key.
                boolean showArt = PreferenceUtil.getBoolean(provider.context, "widget_show_art_" + appWidgetId, true);
                boolean invertColors = PreferenceUtil.getBoolean(provider.context, "widget_invert_colors_" + appWidgetId, false);

                // Widgets for which buildViews returns null are skipped entirely.
                RemoteViews updateViews = provider.buildViews(appWidgetId, provider.context, startId);

                if (updateViews != null)
                {
                    if (provider.playPauseButtons.containsKey(appWidgetId))
                    {
                        // The icon argument is the inverse of playing, matching the true that
                        // WidgetClearTask passes for a stopped display.
                        updateViews.setImageViewResource(provider.playPauseButtons.get(appWidgetId), provider.getButtonIcon(!playing, appWidgetId));
                    }

                    if (provider.shuffleButtons.containsKey(appWidgetId))
                    {
                        // Mode 0 draws the button grey, 1 white (black when inverted), and 2 in
                        // the accent color; any other value leaves the filter as built.
                        switch (shuffle)
                        {
                            case 0:
                                updateViews.setInt(
                                    provider.shuffleButtons.get(appWidgetId), "setColorFilter", invertColors ? Color.LTGRAY : Color.DKGRAY);
                                break;
                            case 1:
                                updateViews.setInt(
                                    provider.shuffleButtons.get(appWidgetId), "setColorFilter", invertColors ? Color.BLACK : Color.WHITE);
                                break;
                            case 2:
                                updateViews.setInt(
                                    provider.shuffleButtons.get(appWidgetId), "setColorFilter", accentColor);
                                break;
                        }
                    }

                    if (provider.repeatButtons.containsKey(appWidgetId))
                    {
                        // Repeat uses the same colors as shuffle, and mode 2 also swaps in the
                        // repeat-one icon.
                        switch (repeat)
                        {
                            case 0: // None
                                updateViews.setInt(
                                    provider.repeatButtons.get(appWidgetId), "setColorFilter", invertColors ? Color.LTGRAY : Color.DKGRAY);
                                updateViews.setImageViewResource(provider.repeatButtons.get(appWidgetId), R.drawable.ic_repeat_black_36dp);
                                break;
                            case 1: // All
                                updateViews.setInt(
                                    provider.repeatButtons.get(appWidgetId), "setColorFilter", invertColors ? Color.BLACK : Color.WHITE);
                                updateViews.setImageViewResource(provider.repeatButtons.get(appWidgetId), R.drawable.ic_repeat_black_36dp);
                                break;
                            case 2: // One
                                updateViews.setInt(
                                    provider.repeatButtons.get(appWidgetId), "setColorFilter", invertColors ? Color.BLACK : Color.WHITE);
                                updateViews.setImageViewResource(provider.repeatButtons.get(appWidgetId), R.drawable.ic_repeat_one_black_36dp);
                                break;
                        }
                    }

                    if (needUpdate)
                    {
                        // Each of the four lines has its own per-widget format string, defaulting
                        // to %tr%, %ar%, %al% and %yr%; a null preference leaves that line as
                        // built.
                        String formatLine = PreferenceUtil.getString(provider.context, "widget_line_1_" + appWidgetId, "%tr%");

                        if (formatLine != null)
                        {
                            // Tag-derived fields get empty strings when there is no tag, and the
                            // long track number is narrowed to int.
                            updateViews.setTextViewText(R.id.widget_line_1,
                                TagFormatter.format(formatLine, artist, album_artist, trackName, (int) trackNo, length, tag != null ? tag.getComment() : "", tag, tag != null ? new File(tag.getFilename()).getName() : "", durationString, album, tag != null ? tag.getGenre() : "", year, tag != null ? tag.getComposer() : ""));
                        }

                        formatLine = PreferenceUtil.getString(provider.context, "widget_line_2_" + appWidgetId, "%ar%");

                        if (formatLine != null)
                        {
                            updateViews.setTextViewText(R.id.widget_line_2,
                                TagFormatter.format(formatLine, artist, album_artist, trackName, (int) trackNo, length, tag != null ? tag.getComment() : "", tag, tag != null ? new File(tag.getFilename()).getName() : "", durationString, album, tag != null ? tag.getGenre() : "", year, tag != null ? tag.getComposer() : ""));
                        }

                        formatLine = PreferenceUtil.getString(provider.context, "widget_line_3_" + appWidgetId, "%al%");

                        if (formatLine != null)
                        {
                            updateViews.setTextViewText(R.id.widget_line_3,
                                TagFormatter.format(formatLine, artist, album_artist, trackName, (int) trackNo, length, tag != null ? tag.getComment() : "", tag, tag != null ? new File(tag.getFilename()).getName() : "", durationString, album, tag != null ? tag.getGenre() : "", year, tag != null ? tag.getComposer() : ""));
                        }

                        formatLine = PreferenceUtil.getString(provider.context, "widget_line_4_" + appWidgetId, "%yr%");

                        if (formatLine != null)
                        {
                            updateViews.setTextViewText(R.id.widget_line_4,
                                TagFormatter.format(formatLine, artist, album_artist, trackName, (int) trackNo, length, tag != null ? tag.getComment() : "", tag, tag != null ? new File(tag.getFilename()).getName() : "", durationString, album, tag != null ? tag.getGenre() : "", year, tag != null ? tag.getComposer() : ""));
                        }

                        // The text is pushed before the art so it shows without waiting for the
                        // bitmap; the applier later pushes the same views again with the image
                        // set.
                        widgetManager.updateAppWidget(appWidgetId, updateViews);

                        if (showArt)
                        {
                            // All appliers share one future; the first to finish stores the bitmap
                            // on the provider and later ones reuse it.
                            AlbumArtApplier albumArtTask = new AlbumArtApplier(this, updateViews, loadBitmap, appWidgetId);
                            provider.providerQueue.addTask(albumArtTask);
                        }
                    }
                    else if (showArt)
                    {
                        // With no filename there is no metadata, so only the default cover is
                        // applied; with showArt off, no art task is queued at all.
                        DefaultArtApplier defaultArtTask = new DefaultArtApplier(this, updateViews, appWidgetId);
                        provider.providerQueue.addTask(defaultArtTask);
                    }
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            // Invalid arguments are logged by message only; any other failure is logged with its
            // stack, and either way the remaining widgets are not updated.
            Logger.e("WidgetUpdateService", e.getMessage());
        }
        catch (Throwable e)
        {
            Logger.logError("WidgetUpdateService", "Error", e);
        }
    }
}
