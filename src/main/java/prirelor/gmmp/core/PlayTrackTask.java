/*
 * Runnable that cancels shuffle as enqueueing requires, then enqueues its single track on the
 * service.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.track.TrackItem;

class PlayTrackTask implements Runnable {

    final MusicService service;
    final TrackItem track;

    PlayTrackTask(MusicService service, TrackItem track) {
        this.service = service;
        this.track = track;
    }

    @Override
    public void run() {
        service.cancelShuffleOnEnqueue();

        service.enqueueTrack(track);
    }

}
