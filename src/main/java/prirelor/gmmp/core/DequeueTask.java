/*
 * Runnable that removes the current queue entry, plays the next one, then posts the new index and
 * a shared update.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.ModeEvent;
import prirelor.gmmp.events.SharedEvent;

class DequeueTask implements Runnable {

    final MusicService service;

    DequeueTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {

        // A single remaining track is never removed, so this task never empties the queue.
        if (service.queue.getTrackCount() > 1) {
            // Remove at position
            service.queue.removeCurrent();
            service.skipToNextTrackAndPlay();
            ModeEvent.post(service.queue.getCurrentIndex());
            SharedEvent.post();
        }
    }
}
