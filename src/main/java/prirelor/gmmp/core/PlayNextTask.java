/*
 * Places one track right after the queue's current index, or at the current index when the queue
 * holds no tracks, after first calling cancelShuffleOnPlayNext on the service.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.track.TrackItem;

class PlayNextTask implements Runnable {
    final MusicService service;
    final TrackItem source;

    PlayNextTask(MusicService service, TrackItem source) {
        this.service = service;
        this.source = source;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlayNext();

        if (service.queue.getTrackCount() == 0)
            service.enqueueTrackAt(source, service.queue.getCurrentIndex());
        else
            service.enqueueTrackAt(source, service.queue.getCurrentIndex() + 1);
    }
}
