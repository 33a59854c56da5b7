/*
 * Runs on the UI thread, posted by LyricsManager.postLyricsSearch, and carries the search
 * arguments on to the next step.
 */
package prirelor.gmmp.data;

import android.app.Activity;

import java.io.File;

class LyricsConnectRunnable implements Runnable {
    final LyricsManager outer;
    final Activity activity;
    final long trackId;
    final File file;

    LyricsConnectRunnable(LyricsManager outer, Activity activity, long trackId, File file) {
        this.outer = outer;
        this.activity = activity;
        this.trackId = trackId;
        this.file = file;
    }

    @Override
    public void run() {
        outer.bindLyricsConnector(activity);
        // Binding happens on this thread first; the waiting then moves to a new thread, so the
        // polling sleeps never block the UI thread.
        new Thread(new LyricsBindWaitRunnable(this)).start();
    }
}
