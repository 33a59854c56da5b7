/*
 * Switches playback to a given track. It calls cancelShuffleOnPlay, then saves a bookmark for the
 * current source and position when the play state selection is not 0, and finally calls
 * playTrackNow.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.track.TrackItem;

class PlaySourceTask implements Runnable {
    final MusicService service;
    final TrackItem source;

    PlaySourceTask(MusicService service, TrackItem source) {
        this.service = service;
        this.source = source;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlay();

        // Save the bookmark before switching to the new source
        if (service.playState.getSelection() != 0) {
            service.bookmarker.saveBookmarkIfNeeded(service, service.player.getCurrentSource(), service.player.getPosition());
        }

        service.playTrackNow(source);
    }
}
