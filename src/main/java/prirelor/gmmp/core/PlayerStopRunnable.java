/*
 * Runnable that sends up to four notifications for the scrobbler's current fields, each gated by
 * its own flag, in a fixed order. It loads no track, and it passes false where the track-loading
 * runnables pass true.
 */
package prirelor.gmmp.core;

class PlayerStopRunnable implements Runnable {
    final Scrobbler player;
    final boolean stateOn;
    final boolean pauseFlag;
    final boolean updateFlag;
    final boolean notifyFlag;

    PlayerStopRunnable(Scrobbler scrobbler, boolean z, boolean z2, boolean z3, boolean z4) {
        this.player = scrobbler;
        this.stateOn = z;
        this.pauseFlag = z2;
        this.updateFlag = z3;
        this.notifyFlag = z4;
    }

    public void run() {
        if (this.stateOn) {
            this.player.sendSimpleLastFmIntent(2, this.player.artist, this.player.album, this.player.track, this.player.duration, this.player.trackNumber);
        }
        if (this.pauseFlag) {
            this.player.sendScrobbleDroidIntent(false, this.player.artist, this.player.album, this.player.track, this.player.duration, this.player.trackNumber);
        }
        if (this.updateFlag) {
            // Passes the scrobbler's current playState as it stands; this runnable does not change
            // it.
            this.player.sendTaskerIntent(this.player.artist, this.player.album, this.player.track, this.player.trackNumber, this.player.playState);
        }
        if (this.notifyFlag) {
            Scrobbler scrobbler = this.player;
            scrobbler.sendPlayStateChanged(false, scrobbler.artist, this.player.album, this.player.track, this.player.duration, this.player.albumArtPath);
        }
    }
}
