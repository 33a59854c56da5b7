/*
 * Queued by CastManager.disconnect on the service task thread. It releases the service player and,
 * when currentSelection() is nonzero, hands the captured cast track and position back through
 * replaceCurrentTrack.
 */
package prirelor.gmmp.cast;

import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.SelectionEvent;

/* package */ class PlayerHandoffTask implements Runnable {
    final CastManager owner;
    private final TrackItem source;
    private final int startPosition;

    /* package */ PlayerHandoffTask(CastManager owner, TrackItem source, int startPosition) {
        this.owner = owner;
        this.source = source;
        this.startPosition = startPosition;
    }

    @Override
    public void run() {
        int state = SelectionEvent.currentSelection();
        owner.service.releasePlayer();

        if (state != 0)
            owner.service.replaceCurrentTrack(source, startPosition);
    }

}
