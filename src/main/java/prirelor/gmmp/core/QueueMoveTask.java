/*
 * Moves one queue entry between two indices. It posts a ModeEvent only when the current index
 * shifted, and calls skipToNextTrackAndPlay when the move touches the current slot or the one
 * after it.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.ModeEvent;
import prirelor.gmmp.events.SharedEvent;

class QueueMoveTask implements Runnable {
    final MusicService service;
    final int fromIndex;
    final int toIndex;

    QueueMoveTask(MusicService service, int fromIndex, int toIndex) {
        this.service = service;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    @Override
    public void run() {
        int position = service.queue.getCurrentIndex();
        service.queue.moveTrack(fromIndex, toIndex);

        if (position != service.queue.getCurrentIndex())
            ModeEvent.post(service.queue.getCurrentIndex());

        // position is the index from before the move. For example, with position 3, moving from 5
        // to 4 matches the third test.
        if ((fromIndex == position || fromIndex == position + 1)
                || (fromIndex < position && toIndex == position)
                || (fromIndex > position && toIndex == position + 1)) {
            service.skipToNextTrackAndPlay();
            SharedEvent.post();
        }
    }
}
