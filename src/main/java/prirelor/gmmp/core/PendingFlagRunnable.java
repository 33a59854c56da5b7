/*
 * Runnable that sets the scrobbler's playing flag, which NextTrackRunnable checks and clears
 * before it reloads track info.
 */
package prirelor.gmmp.core;

class PendingFlagRunnable implements Runnable {
    final Scrobbler player;

    PendingFlagRunnable(Scrobbler scrobbler) {
        this.player = scrobbler;
    }

    public void run() {
        this.player.playing = true;
    }
}
