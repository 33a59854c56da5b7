/*
 * Shows lyrics for a track, either from the lyrics embedded in its file tag or through a search.
 * When the file has lyrics, startLyricsActivity opens LyricsActivity directly. Otherwise
 * promptLyricsSearch asks the user, or reuses a remembered choice, and a confirmed search runs
 * LyricsSearchRunnable inside a progress dialog. That runnable either fetches through com.c.a.a_2
 * or binds the connector and hands off to the Connect, BindWait and Fetch runnables. The TrackInfo
 * fields are reused: genre carries the track name, comment the file URI, and title the fetched
 * lyrics.
 */
package prirelor.gmmp.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.Toast;

import prirelor.gmmp.activities.LyricsActivity;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.theme.ThemedDialog;
import prirelor.gmmp.util.DeviceUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.views.ProgressTaskDialog;

import java.io.File;

public class LyricsManager {

    /**
     * Created lazily without locking; release clears it, so the next getInstance returns a new
     * manager with no connector.
     */
    private static LyricsManager instance;

    /**
     * Package-private so the runnables can reach it. bindLyricsConnector replaces it and
     * unbindConnector sets it to null.
     */
    com.e.a.b_2 connector;

    /** Returns the singleton instance */
    public static LyricsManager getInstance() {
        if (instance == null) {
            instance = new LyricsManager();
        }
        return instance;
    }

    public static void release() {
        unbindInstance();
        instance = null;
    }

    public static void unbindInstance() {
        if (instance != null) {
            instance.unbindConnector();
        }
    }

    private void unbindConnector() {
        // connector.e() is called only when a() returns true, but the field is cleared in every
        // case.
        if (connector != null && connector.a()) {
            Logger.verbose("LyricsManager", "Lyrics connector unbound");
            connector.e();
        }

        connector = null;
    }

    public static boolean showLyricsForTrackId(Activity activity, long trackId, boolean nowPlaying) {
        TrackItem track = DataManager.getInstance().getDatabase().getSelectionById(activity, trackId);

        if (track != null) {
            // The track's toString() value is used as a file path; the method returns false when
            // the track is unknown or the file does not exist.
            File file = new File(track.toString());

            if (file.exists()) {
                return showLyricsForFile(activity, file, nowPlaying);
            }
        }

        return false;
    }

    public static boolean showLyricsForFile(Activity activity, File file, boolean nowPlaying) {
        boolean result = false;

        Tag tag = new Tag(file.getAbsolutePath());

        // An invalid tag gives false, and `result` is never changed, so each failure path returns
        // false.
        if (tag.isValid()) {
            return startLyricsActivity(activity, tag.getLyrics(), tag.getArtist(), tag.getTrackName(), nowPlaying);
        }

        return result;
    }

    public static boolean startLyricsActivity(Activity context, String lyrics, String artistName, String trackName, boolean nowPlaying) {
        // An empty lyrics string returns false without starting anything. A null string passes
        // this check, because "".equals(null) is false.
        if (!"".equals(lyrics)) {
            Intent lyricsIntent = new Intent(context.getApplicationContext(), LyricsActivity.class);
            lyricsIntent.putExtra("lyrics", lyrics);
            lyricsIntent.putExtra("artist", artistName);
            lyricsIntent.putExtra("trackname", trackName);
            lyricsIntent.putExtra("nowplaying", nowPlaying);
            context.startActivity(lyricsIntent);
            return true;
        } else {
            return false;
        }
    }

    public void searchLyricsForTrack(Activity context, long trackId, boolean nowPlaying) {
        // A null file makes lookupTrackInfo take the database path with trackId.
        promptLyricsSearch(context, trackId, null, nowPlaying);
    }

    private void promptLyricsSearch(final Activity activity, final long trackId, final File file, final boolean nowPlaying) {
        if (activity == null) {
            return;
        }

        String message = String.format(activity.getString(R.string.not_found), activity.getString(R.string.lyrics));

        // The default is true, so the dialog appears until the user ticks the remember box on
        // either button.
        boolean askLyrics = PreferenceUtil.getBoolean(activity, "pref_lyrics_search_ask", true);

        if (askLyrics) {
            CheckBox checkBox = new CheckBox(activity);
            checkBox.setText(R.string.remember_this_choice);

            ThemedDialog alertDialog = new ThemedDialog(activity);
            alertDialog.setTitle(message);
            alertDialog.setMessage(R.string.embedded_lyrics_not_found);
            alertDialog.setView(checkBox);
            // Both listeners store the remembered choice only when the checkbox is ticked.
            alertDialog.setPositiveButton(R.string.comp_yes, new LyricsYesClickListener(this, checkBox, activity, trackId, file, nowPlaying));
            alertDialog.setNegativeButton(R.string.comp_no, new LyricsNoClickListener(this, checkBox, activity));
            alertDialog.show();
        } else {
            // This is read only after asking has been switched off, and its default of false shows
            // the not-found toast.
            boolean lookForLyrics = PreferenceUtil.getBoolean(activity, "pref_lyrics_search_choice", false);

            if (lookForLyrics) {
                // Search for the lyrics
                searchLyricsWithProgress(activity, trackId, file, nowPlaying);
            } else {
                // Display 'can't find' message
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    static void putPreference(Context context, String key, boolean value) {
        PreferenceUtil.putBoolean(context, key, value);
    }

    final void searchLyricsWithProgress(Activity activity, long trackId, File file, boolean nowPlaying) {
        Runnable runnable = new LyricsSearchRunnable(this, activity, trackId, file, nowPlaying);
        // The search runnable runs under the progress dialog, which shows the loading message
        // while the task is running.
        ProgressTaskDialog dialog = new ProgressTaskDialog(activity, runnable, true);
        dialog.setMessage(activity.getString(R.string.loading));
        dialog.startTask();
    }

    final void fetchAndShowLyrics(Activity activity, long trackId, File file, boolean nowPlaying) {
        TrackInfo trackInfo = lookupTrackInfo(activity, trackId, file);
        trackInfo = fetchLyrics(activity, trackInfo);
        if (trackInfo != null) {
            if (trackInfo.title != null && !"".equals(trackInfo.title)) {
                // The lyrics text arrives in title. A null TrackInfo or empty lyrics opens
                // nothing, and no message is shown.
                startLyricsActivity(activity, trackInfo.title, trackInfo.artist, trackInfo.genre, nowPlaying);
            }
        }
    }

    public static boolean isLyricsAppInstalled(Context context) {
        // This is a package-name check for the MusixMatch lyrics app.
        return DeviceUtils.isPackageInstalled(context, "com.musixmatch.android.lyrify");
    }

    void postLyricsSearch(Activity activity, long trackId, File file) {
        try {
            Runnable task = new LyricsConnectRunnable(this, activity, trackId, file);
            // Connector binding starts on the UI thread; any exception from posting the task is
            // logged.
            activity.runOnUiThread(task);
        } catch (Exception e) {
            Logger.logError("LyricsManager", e);
        }
    }

    public static void promptInstallLyricsApp(final Activity activity) {
        // The prompt is posted to the UI thread because this method is reached from the search
        // runnable.
        activity.runOnUiThread(new LyricDownloadPrompt(activity));
    }

    /**
     * A non-null file uses its tag and ignores trackId. A null file queries the library by
     * trackId. The method returns null when the database is missing, the tag is invalid, no row
     * matches, the URI is null, or any exception is caught.
     */
    public TrackInfo lookupTrackInfo(Activity activity, long trackId, File file) {
        TrackInfo trackInfo = null;

        try {
            LibraryDatabase database;

            boolean found = false;
            UriTrack track = new UriTrack(trackId, null);
            String artist = "";
            String album = "";
            String genre = "";
            String uri = null;

            database = DataManager.getInstance().getDatabase();

            if (database == null) {
                return null;
            }

            if (file != null) {
                Tag tag = new Tag(file.getAbsolutePath());
                if (tag.isValid()) {
                    uri = file.getAbsolutePath();
                    artist = tag.getArtist();
                    album = tag.getAlbum();
                    genre = tag.getTrackName();
                    found = true;
                }
            } else {
                String[] cols = {"artist", "album", "track_name", "track_uri"};

                Cursor tags = null;

                try {
                    tags = database.queryTracks(activity, track, cols);

                    if (tags != null && tags.moveToFirst()) {
                        // Column indexes are looked up through normalizeName, so they match the
                        // names the library query returns.
                        artist = tags.getString(tags.getColumnIndex(database.normalizeName("artist")));
                        album = tags.getString(tags.getColumnIndex(database.normalizeName("album")));
                        genre = tags.getString(tags.getColumnIndex(database.normalizeName("track_name")));
                        uri = tags.getString(tags.getColumnIndex(database.normalizeName("track_uri")));
                        found = true;
                    }
                } catch (Exception e) {
                    Logger.logError("LyricsManager", e);
                } finally {
                    if (tags != null) {
                        tags.close();
                    }
                }
            }

            // A match without a URI is treated as not found, because the fetch needs the path in
            // comment.
            if (found && uri != null) {
                trackInfo = new TrackInfo();
                trackInfo.artist = artist;
                trackInfo.album = album;
                trackInfo.genre = genre;
                trackInfo.comment = uri;
            } else {
                Logger.warning("LyricsManager", "Count not find track information");
            }
        } catch (Exception e) {
            Logger.logError("LyricsManager", e);
        }

        return trackInfo;
    }

    public TrackInfo fetchLyrics(Activity activity, TrackInfo trackInfo) {
        if (trackInfo != null) {
            // The call passes the track name (held in genre), artist, album and file URI, in that
            // order.
            com.c.a.b_2 response = com.c.a.a_2.a(activity.getApplicationContext(),
                    trackInfo.genre,
                    trackInfo.artist,
                    trackInfo.album,
                    trackInfo.comment);

            if (response != null) {
                // A nonzero b() is logged as an error code and yields null; a zero b() stores a()
                // as the lyrics in title.
                if (response.b() != 0) {
                    Logger.warning("LyricsManager", "Error searching for lyrics.  Error code = " + response.b());
                    trackInfo = null;
                } else {
                    trackInfo.title = response.a();
                }
            } else {
                Logger.warning("LyricsManager", "Error searching for lyrics.  Null response from lyrics app");
                trackInfo = null;
            }
        }

        return trackInfo;
    }

    final void bindLyricsConnector(Activity activity) {
        try {
            // Unbind any previous connector first
            unbindConnector();
            connector = new com.e.a.b_2(activity);
            connector.d();
        } catch (Exception e) {
            Logger.logError("LyricsManager", e);
        }
    }

    public void searchLyricsForFile(Activity activity, File file, boolean nowPlaying) {
        // trackId -1 is never used, because lookupTrackInfo takes the tag path whenever a file is
        // given.
        promptLyricsSearch(activity, -1, file, nowPlaying);
    }
}
