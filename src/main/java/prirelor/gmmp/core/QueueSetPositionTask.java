/*
 * Sets the queue's current index to the given position and calls skipToNextTrackAndPlay. Only then
 * does it post a ModeEvent and a SharedEvent, so listeners get the index read after the skip call.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.ModeEvent;
import prirelor.gmmp.events.SharedEvent;

class QueueSetPositionTask implements Runnable {
    final MusicService service;
    final int position;

    QueueSetPositionTask(MusicService service, int position) {
        this.service = service;
        this.position = position;
    }

    @Override
    public void run() {
        service.queue.setCurrentIndex(position);
        service.skipToNextTrackAndPlay();

        ModeEvent.post(service.queue.getCurrentIndex());
        SharedEvent.post();
    }
}
