/*
 * Runs inside the progress dialog and picks one of three ways to get lyrics for the track.
 */
package prirelor.gmmp.data;

import android.app.Activity;

import java.io.File;

class LyricsSearchRunnable implements Runnable {
    final LyricsManager outer;
    final Activity activity;
    final long trackId;
    final File file;
    final boolean nowPlaying;

    LyricsSearchRunnable(LyricsManager outer, Activity activity, long trackId, File file, boolean nowPlaying) {
        this.outer = outer;
        this.activity = activity;
        this.trackId = trackId;
        this.file = file;
        this.nowPlaying = nowPlaying;
    }

    @Override
    public void run() {
        // When com.c.a.a_2.a(activity) returns true, lyrics are fetched and shown directly.
        if (com.c.a.a_2.a(activity)) {
            outer.fetchAndShowLyrics(activity, trackId, file, nowPlaying);
        } else {
            // If the lyrics app is installed, the connector binding chain runs; if not, the user
            // is asked to install it.
            if (LyricsManager.isLyricsAppInstalled(activity)) {
                outer.postLyricsSearch(activity, trackId, file);
            } else {
                LyricsManager.promptInstallLyricsApp(activity);
            }
        }
    }
}
