/*
 * Final step of the connector search: on the UI thread it passes the artist, track name and album
 * to connector.a through the parent chain.
 */
package prirelor.gmmp.data;

import prirelor.gmmp.util.Logger;

class LyricsFetchRunnable implements Runnable {
    final LyricsBindWaitRunnable parent;
    final String artist;
    final String trackName;
    final String album;

    LyricsFetchRunnable(LyricsBindWaitRunnable parent, String artist, String trackName, String album) {
        this.parent = parent;
        this.artist = artist;
        this.trackName = trackName;
        this.album = album;
    }

    @Override
    public void run() {
        try {
            parent.task.outer.connector.a(artist, trackName, album);
        } catch (Exception e) {
            // An exception from the connector call is logged and not passed on.
            Logger.logError("LyricsManager", e);
        }
    }
}
