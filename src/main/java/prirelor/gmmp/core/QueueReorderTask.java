/*
 * Reorders the queue from the index array and calls skipToNextTrackAndPlay. It then posts a
 * ModeEvent carrying the index as it stands afterwards, followed by a SharedEvent.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.ModeEvent;
import prirelor.gmmp.events.SharedEvent;

class QueueReorderTask implements Runnable {
    final MusicService service;
    final int[] indices;

    QueueReorderTask(MusicService service, int[] indices) {
        this.service = service;
        this.indices = indices;
    }

    @Override
    public void run() {
        service.queue.reorder(indices);
        service.skipToNextTrackAndPlay();

        ModeEvent.post(service.queue.getCurrentIndex());
        SharedEvent.post();
    }
}
