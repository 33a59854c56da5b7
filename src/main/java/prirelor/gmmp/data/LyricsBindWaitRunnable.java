/*
 * Background step of the connector-based lyrics search: it looks up the track, polls the connector
 * created by LyricsConnectRunnable until connector.a() returns true, then posts
 * LyricsFetchRunnable to the UI thread. If the track lookup fails or the polling times out, only a
 * warning is logged.
 */
package prirelor.gmmp.data;

import prirelor.gmmp.util.Logger;

class LyricsBindWaitRunnable implements Runnable {
    /**
     * The task that started this thread; it supplies the manager, the activity, the track id and
     * the file.
     */
    final LyricsConnectRunnable task;

    LyricsBindWaitRunnable(LyricsConnectRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            TrackInfo trackInfo = task.outer.lookupTrackInfo(task.activity, task.trackId, task.file);

            if (trackInfo != null) {
                boolean bound = false;

                // Wait for the connector to be bound
                for (int i = 0; i < 10; i++) {
                    // There are at most ten checks with a 250 ms sleep after each failed one, so
                    // the wait gives up after about 2.5 seconds.
                    if (task.outer.connector.a()) {
                        bound = true;
                        break;
                    }
                    Thread.sleep(250);
                }

                if (bound) {
                    final String artistCopy = trackInfo.artist;
                    // The genre field holds the track name, because lookupTrackInfo stores
                    // track_name there.
                    final String trackNameCopy = trackInfo.genre;
                    final String albumCopy = trackInfo.album;

                    // The fetch is posted to the UI thread, while the polling stays on this
                    // thread.
                    task.activity.runOnUiThread(new LyricsFetchRunnable(this, artistCopy, trackNameCopy, albumCopy));
                } else {
                    Logger.warning("LyricsManager", "Error binding to MusixMatch");
                }
            } else {
                Logger.warning("LyricsManager", "Count not find track information");
            }
        } catch (
                Exception e) {
            // An interrupted sleep also lands here; it is logged and no fetch is posted.
            Logger.logError("LyricsManager", e);
        }
    }
}
