/*
 * Removes the queue entries at the given indices and prepares the following track again. It then
 * posts the current index as a ModeEvent, followed by a SharedEvent.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.ModeEvent;
import prirelor.gmmp.events.SharedEvent;

class QueueRemoveTask implements Runnable {
    final MusicService service;
    final int[] indices;

    QueueRemoveTask(MusicService service, int[] indices) {
        this.service = service;
        this.indices = indices;
    }

    @Override
    public void run() {
        // The queue never removes its current track. The next source is re-queued, since it may
        // have been removed, and the events carry the shifted position.
        service.queue.removeTracks(indices);
        service.skipToNextTrackAndPlay();

        ModeEvent.post(service.queue.getCurrentIndex());
        SharedEvent.post();
    }
}
