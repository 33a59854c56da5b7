/*
 * Runnable that, when its flag is set, reports the scrobbler's play status with its current fields
 * and the service's playback position.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.SelectionEvent;

class PlayerStateRunnable implements Runnable {
    final Scrobbler player;
    final boolean notifyListeners;

    PlayerStateRunnable(Scrobbler scrobbler, boolean z) {
        this.player = scrobbler;
        this.notifyListeners = z;
    }

    public void run() {
        // The null check guards the position read from the service; the playing argument is true
        // only when the current selection is 2.
        if (this.notifyListeners && this.player.service != null) {
            this.player.sendPlayStatusResponse(SelectionEvent.currentSelection() == 2, this.player.artist, this.player.album, this.player.track, this.player.duration, this.player.service.getPlayerPosition());
        }
    }
}
