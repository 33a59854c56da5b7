/*
 * Shuffles the service's queue and prepares the following track again, then posts the current
 * index as a ModeEvent and a SharedEvent, the same steps QueueRemoveTask takes after removal.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.ModeEvent;
import prirelor.gmmp.events.SharedEvent;

class QueueShuffleTask implements Runnable {
    final MusicService service;

    QueueShuffleTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The current track stays current at index 0; the track after it is queued again.
        service.queue.shuffleQueue();
        service.skipToNextTrackAndPlay();

        ModeEvent.post(service.queue.getCurrentIndex());
        SharedEvent.post();
    }
}
