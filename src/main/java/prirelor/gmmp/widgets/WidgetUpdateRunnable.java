/*
 * Refreshes each listed home-screen widget for one track. It reads the shuffle, repeat and accent
 * settings, then looks up the album id and stored art path in the library database. Metadata comes
 * from the cue sheet or the file's tag, with the filename and folder as fallbacks. A Glide load
 * starts only when the ArtSource key differs from the service's cacheKey. For each widget it
 * builds the views, tints the buttons, formats four text lines and pushes them, then queues an art
 * runnable on the service's loadQueue to set the image afterwards.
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
import prirelor.gmmp.core.MusicService;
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

class WidgetUpdateRunnable implements Runnable {

    /**
     * Shared service that supplies the context, the view builder, the button id maps, the art
     * cache (albumArt, cacheKey), loadQueue and the shutdown flag.
     */
    final WidgetUpdateService service;
    /**
     * Track to display; its toString() is used as the file path for tag reading and folder names.
     */
    final TrackItem mediaItem;
    final int[] appWidgetIds;
    final int flags;
    final AppWidgetManager appWidgetManager;

    WidgetUpdateRunnable(WidgetUpdateService service, TrackItem mediaItem,
                         int[] appWidgetIds, int flags, AppWidgetManager appWidgetManager) {
        this.service = service;
        this.mediaItem = mediaItem;
        this.appWidgetIds = appWidgetIds;
        this.flags = flags;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public void run() {
        // Everything is wrapped so that any failure is logged instead of escaping the worker
        // thread.
        try {

            String path = mediaItem.toString();

            // Shuffle and repeat modes are stored as strings and parsed to int; the default "0"
            // selects the grey tint in the switches below.
            int shuffleMode = PreferenceUtil.getStringAsInt(service.getApplicationContext(), "gen_shuffle_mode", "0");
            int repeatMode = PreferenceUtil.getStringAsInt(service.getApplicationContext(), "gen_repeat_mode", "0");
            int accentColor = PreferenceUtil.getInt(service.getApplicationContext(), "ui_accent_color", Color.parseColor("#ff9800"));

            // A null id array ends the run before any database or tag work.
            if (appWidgetIds == null) {
                return;
            }

            // Used only as the context for measuring the display size.
            MusicService musicService = service.serviceConnection.getService();

            // isPlaying is true only when the current selection equals 2; it picks the play/pause
            // icon below.
            boolean isPlaying = SelectionEvent.currentSelection() == 2;

            // Look up the album id and stored album art in the library
            long albumId = -1;
            // -1 and null mean not found. albumId stays -1 when the library has no row, and that
            // blocks the AlbumArtFinder call later.
            String albumArt = null;

            String artist = null;
            String title = null;
            String albumArtist = null;
            String album = null;
            int year = 0;
            int duration = 0;
            // trackNo is cast to int for TagFormatter, so it passes -1 when no track number was
            // read.
            long trackNo = -1;

            LibraryDatabase library = DataManager.getInstance().getDatabase();
            // Without a database, the id and stored art stay unset and the code goes straight to
            // reading metadata.
            if (library != null) {
                Cursor cursor = null;
                try {
                    cursor = library.queryTracks(service, mediaItem, new String[]{"album_id",
                            "album_art"});

                    // Only the first matching row is used.
                    if (cursor.moveToFirst()) {
                        albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                        albumArt = cursor.getString(cursor.getColumnIndex("album_art"));

                        // An empty stored path becomes null so that the albumArt == null check
                        // below runs the finder.
                        if ("".equals(albumArt)) {
                            albumArt = null;
                        }
                    }
                } catch (Exception e) {
                    Logger.logError("WidgetUpdateService", e);
                } finally {
                    // Closed in finally so the cursor is released on both the success and the
                    // exception path.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            boolean valid = false;

            Tag nowPlayingTag = null;

            if (path != null) {

                // Cue tracks take their metadata from the cue sheet: album from the sheet title,
                // album artist from the performer and length from the track.
                if (mediaItem instanceof CueTrack) {
                    CueTrack cueTrack = (CueTrack) mediaItem;

                    if (cueTrack != null) {

                        CueFile cueFile = cueTrack.getCueSheet();

                        artist = cueTrack.getArtist();
                        title = cueTrack.getTitle();

                        album = cueFile.getTitle();
                        year = cueFile.getYear();

                        duration = cueTrack.getLength();
                        albumArtist = cueFile.getPerformer();
                        trackNo = cueTrack.getTrackNumber();

                        // The sheet's own tag supplies the comment, genre, composer and filename
                        // that the text formatter uses.
                        nowPlayingTag = cueFile.getTag();

                        valid = true;
                    }
                } else {
                    // Reads tag data from the file at path.
                    Tag tag = new Tag(path, true);

                    nowPlayingTag = tag;

                    artist = tag.getArtist();
                    title = tag.getTrackName();
                    albumArtist = tag.getAlbumArtist();
                    album = tag.getAlbum();

                    year = tag.getYear();
                    duration = tag.getLength();
                    trackNo = tag.getTrackNo();

                    valid = true;

                    File nowPlaying = new File(path);

                    // For example, /music/song.mp3 with no title tag shows "song.mp3".
                    if ("".equals(title)) {
                        // If no title metadata is available, use the filename instead
                        title = nowPlaying.getName();
                    }

                    if ("".equals(album)) {
                        // If no album metadata is available, use the folder name instead
                        album = FileUtils.getParentFolderName(nowPlaying);
                    }
                }
            }

            // The art lookup runs only when metadata was read and the database gave no stored art.
            if (valid) {
                // If no album art is found in the database, try auto-downloading
                if (albumArt == null) {

                    // An empty album artist falls back to the track artist, while a null one stays
                    // null and skips the finder.
                    if (albumArtist != null) {
                        if (albumArtist.equals("")) {
                            albumArtist = artist;
                        }
                    }

                    if ((albumArtist != null) && (album != null)) {
                        // The finder needs a library album id. Auto-download follows the
                        // gen_albumart_autodownload preference, which defaults to true.
                        if (albumId != -1) {
                            albumArt = AlbumArtFinder.findAlbumArt(service.getApplicationContext(), albumId,
                                    albumArtist, album, PreferenceUtil.getBoolean(service.getApplicationContext(), "gen_albumart_autodownload", true),
                                    true);
                        }
                    }
                }
            }

            FutureTarget<Bitmap> future = null;

            String resourceUrl = null;

            // Built even when albumArt is null, because the track itself is passed as a source.
            ArtSource artSource = new ArtSource(
                    service.getApplicationContext(),
                    albumArt,
                    mediaItem);

            // The raw key identifies the art. For example, when the same album plays again the
            // keys match, future stays null and AlbumArtWidgetRunnable reuses service.albumArt.
            resourceUrl = artSource.getRawKey();
            // A match, or both keys null, counts as unchanged art.
            if ((resourceUrl != null) && (resourceUrl.equals(service.cacheKey))
                    || ((service.cacheKey == null) && (resourceUrl == null))) {
                // Do nothing
            } else {
                // Clearing the cached bitmap makes AlbumArtWidgetRunnable wait on the new future
                // instead of showing the previous album's image.
                service.albumArt = null;

                service.cacheKey = resourceUrl;

                try {
                    // Calculate a good-enough size for the album art
                    Point size = new Point(800, 800);
                    // Fills size with the display dimensions, starting from an 800x800 default.
                    DeviceUtils.getDisplaySize(musicService, size);

                    // The shorter display side, capped at 800. A 1080x1920 screen gives 800, and a
                    // 480x800 screen gives 480.
                    int maxSize = Math.min(Math.min(size.x, size.y), 800);

                    // With no key, future stays null, so the art runnables show the default cover.
                    if (resourceUrl != null) {
                        // This returns at once with a future for a center-cropped square bitmap;
                        // get() in AlbumArtWidgetRunnable waits for the decode.
                        future = Glide.with(service)
                                .load(artSource)
                                .asBitmap()
                                .centerCrop()
                                .into(maxSize, maxSize);
                    }
                } catch (Throwable t) {
                    Logger.logError("WidgetUpdateService", t);
                }
            }

            // Computed once and shared by every widget's text lines.
            String folder = FileUtils.getParentFolderName(new File(path));

            for (int nextAppWidgetId : appWidgetIds) {

                // Per-widget settings use the widget id as a key suffix, for example
                // widget_show_art_42.
                boolean showAlbumArt = PreferenceUtil.getBoolean(service.getApplicationContext(), "widget_show_art_" + nextAppWidgetId, true);
                boolean invertColors = PreferenceUtil.getBoolean(service.getApplicationContext(), "widget_invert_colors_" + nextAppWidgetId, false);

                // Widgets whose views come back null are skipped entirely.
                RemoteViews remoteView = service.buildRemoteViews(nextAppWidgetId, service.getApplicationContext(), flags);

                if (remoteView != null) {

                    // Only widgets with a registered play button get an icon; getButtonIcon
                    // receives !isPlaying.
                    if (service.playButtonIds.containsKey(nextAppWidgetId)) {
                        remoteView.setImageViewResource(service.playButtonIds.get(nextAppWidgetId),
                                service.getButtonIcon(!isPlaying, nextAppWidgetId));
                    }

                    // Shuffle button icons
                    if (service.shuffleButtonIds.containsKey(nextAppWidgetId)) {
                        // Mode 0 uses grey (LTGRAY when inverted, DKGRAY otherwise), mode 1 white
                        // or black when inverted, mode 2 the accent colour; any other value leaves
                        // the tint unset.
                        switch (shuffleMode) {
                            case 0:
                                remoteView.setInt(service.shuffleButtonIds.get(nextAppWidgetId), "setColorFilter", invertColors ? Color.LTGRAY : Color.DKGRAY);
                                break;
                            case 1:
                                remoteView.setInt(service.shuffleButtonIds.get(nextAppWidgetId), "setColorFilter", invertColors ? Color.BLACK : Color.WHITE);
                                break;
                            case 2:
                                remoteView.setInt(service.shuffleButtonIds.get(nextAppWidgetId), "setColorFilter", accentColor);
                                break;
                        }
                    }

                    // Repeat button icons
                    if (service.repeatButtonIds.containsKey(nextAppWidgetId)) {
                        // Each case sets both the tint and the drawable; only mode 2 uses the
                        // repeat-one icon.
                        switch (repeatMode) {
                            case 0:
                                remoteView.setInt(service.repeatButtonIds.get(nextAppWidgetId), "setColorFilter", invertColors ? Color.LTGRAY : Color.DKGRAY);
                                remoteView.setImageViewResource(service.repeatButtonIds.get(nextAppWidgetId), R.drawable.ic_repeat_black_36dp);
                                break;
                            case 1:
                                remoteView.setInt(service.repeatButtonIds.get(nextAppWidgetId), "setColorFilter", invertColors ? Color.BLACK : Color.WHITE);
                                remoteView.setImageViewResource(service.repeatButtonIds.get(nextAppWidgetId), R.drawable.ic_repeat_black_36dp);
                                break;
                            case 2:
                                remoteView.setInt(service.repeatButtonIds.get(nextAppWidgetId), "setColorFilter", invertColors ? Color.BLACK : Color.WHITE);
                                remoteView.setImageViewResource(service.repeatButtonIds.get(nextAppWidgetId), R.drawable.ic_repeat_one_black_36dp);
                                break;
                        }
                    }

                    // Set info text
                    if (!valid) {

                        if (showAlbumArt) {
                            // rv is the same object as remoteView, so the runnable edits and
                            // re-pushes this widget's views.
                            final RemoteViews rv = remoteView;
                            final int finalId = nextAppWidgetId;

                            DefaultArtWidgetRunnable artWidgetUpdateRunnable = new DefaultArtWidgetRunnable(this, rv, finalId);

                            // loadQueue runs the task later on its own thread.
                            service.loadQueue.addTask(artWidgetUpdateRunnable);
                        }
                    } else {

                        // Set a default line 1 if there isn't one
                        String line1 = PreferenceUtil.getString(service.getApplicationContext(), "widget_line_1_" + nextAppWidgetId, "%tr%");
                        // Each line's pattern comes from a per-widget preference with its own
                        // default. TagFormatter fills it from the fields gathered above, using
                        // empty strings for comment, filename, genre and composer when there is no
                        // tag.
                        if (line1 != null) {
                            remoteView.setTextViewText(R.id.widget_line_1,
                                    TagFormatter.format(line1, artist, albumArtist, title, (int) trackNo, duration, nowPlayingTag != null ? nowPlayingTag.getComment() : "", nowPlayingTag, nowPlayingTag != null ? new File(nowPlayingTag.getFilename()).getName() : "", folder, album, nowPlayingTag != null ? nowPlayingTag.getGenre() : "", year, nowPlayingTag != null ? nowPlayingTag.getComposer() : ""));
                        }

                        // Set a default line 2 if there isn't one
                        String line2 = PreferenceUtil.getString(service.getApplicationContext(), "widget_line_2_" + nextAppWidgetId, "%ar%");
                        if (line2 != null) {
                            remoteView.setTextViewText(R.id.widget_line_2,
                                    TagFormatter.format(line2, artist, albumArtist, title, (int) trackNo, duration, nowPlayingTag != null ? nowPlayingTag.getComment() : "", nowPlayingTag, nowPlayingTag != null ? new File(nowPlayingTag.getFilename()).getName() : "", folder, album, nowPlayingTag != null ? nowPlayingTag.getGenre() : "", year, nowPlayingTag != null ? nowPlayingTag.getComposer() : ""));
                        }

                        // Set a default line 3 if there isn't one
                        String line3 = PreferenceUtil.getString(service.getApplicationContext(), "widget_line_3_" + nextAppWidgetId, "%al%");
                        // Same formatting, with the line-3 pattern.
                        if (line3 != null) {
                            remoteView.setTextViewText(R.id.widget_line_3,
                                    TagFormatter.format(line3, artist, albumArtist, title, (int) trackNo, duration, nowPlayingTag != null ? nowPlayingTag.getComment() : "", nowPlayingTag, nowPlayingTag != null ? new File(nowPlayingTag.getFilename()).getName() : "", folder, album, nowPlayingTag != null ? nowPlayingTag.getGenre() : "", year, nowPlayingTag != null ? nowPlayingTag.getComposer() : ""));
                        }

                        // Set a default line 4 if there isn't one
                        String line4 = PreferenceUtil.getString(service.getApplicationContext(), "widget_line_4_" + nextAppWidgetId, "%yr%");
                        // Same formatting, with the line-4 pattern.
                        if (line4 != null) {
                            remoteView.setTextViewText(R.id.widget_line_4,
                                    TagFormatter.format(line4, artist, albumArtist, title, (int) trackNo, duration, nowPlayingTag != null ? nowPlayingTag.getComment() : "", nowPlayingTag, nowPlayingTag != null ? new File(nowPlayingTag.getFilename()).getName() : "", folder, album, nowPlayingTag != null ? nowPlayingTag.getGenre() : "", year, nowPlayingTag != null ? nowPlayingTag.getComposer() : ""));
                        }

                        // The text is pushed now so it shows before the art finishes; the art
                        // runnable pushes these views again with the image.
                        if (!service.shutdown) {
                            appWidgetManager.updateAppWidget(nextAppWidgetId, remoteView);
                        }

                        if (showAlbumArt) {
                            final RemoteViews rv = remoteView;
                            final FutureTarget<Bitmap> finalFuture = future;
                            final int finalId = nextAppWidgetId;

                            // The future may be null here, either because the key was unchanged
                            // (reuse the cached bitmap) or because there is no art key (default
                            // cover).
                            AlbumArtWidgetRunnable artWidgetUpdateRunnable = new AlbumArtWidgetRunnable(this, rv, finalFuture, finalId);

                            service.loadQueue.addTask(artWidgetUpdateRunnable);
                        }
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // Argument errors are logged by message only, while other failures are logged with
            // their stack trace.
            Logger.logMessage("WidgetUpdateService", e.getMessage());
        } catch (Throwable t) {
            Logger.logErrorWithMessage("WidgetUpdateService", "Error", t);
        }
    }
}
