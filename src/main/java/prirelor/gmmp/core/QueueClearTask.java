/*
 * Empties the queue, posts a ModeEvent with the resulting current index, then a SharedEvent, and
 * calls onTrackChanged unless the play state selection is 2.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.ModeEvent;
import prirelor.gmmp.events.SharedEvent;

class QueueClearTask implements Runnable {
    final MusicService service;

    QueueClearTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.queue.clear();

        ModeEvent.post(service.queue.getCurrentIndex());
        SharedEvent.post();

        if (service.playState.getSelection() != 2)
            service.onTrackChanged();
    }
}
