/*
 * Runnable that can send a notice and a playback-complete event for the scrobbler's current
 * fields, then clears its current track.
 */
package prirelor.gmmp.core;

class PlayerResetRunnable implements Runnable {
    final Scrobbler player;
    final boolean notifyState;
    final boolean reload;

    PlayerResetRunnable(Scrobbler scrobbler, boolean z, boolean z2) {
        this.player = scrobbler;
        this.notifyState = z;
        this.reload = z2;
    }

    public void run() {
        if (this.notifyState) {
            this.player.sendSimpleLastFmIntent(3, this.player.artist, this.player.album, this.player.track, this.player.duration, this.player.trackNumber);
        }
        if (this.reload) {
            this.player.sendPlaybackComplete(this.player.artist, this.player.album, this.player.track);
        }
        // With currentTrack null, the next track load sends no playback-complete notice for the
        // cleared track.
        this.player.currentTrack = null;
    }
}
