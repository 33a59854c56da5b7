/*
 * Runnable that loads the metadata of a given track into the scrobbler and then sends the
 * notifications its flags select, in a fixed order.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.track.TrackItem;

class PlayerActionRunnable implements Runnable {
    final Scrobbler player;
    final boolean reload;
    final TrackItem track;
    final boolean setState;
    final boolean refresh;
    final boolean updateDisplay;

    PlayerActionRunnable(Scrobbler scrobbler, boolean z, TrackItem trackItem, boolean z2, boolean z3, boolean z4) {
        this.player = scrobbler;
        this.reload = z;
        this.track = trackItem;
        this.setState = z2;
        this.refresh = z3;
        this.updateDisplay = z4;
    }

    public void run() {
        // Checked before loadTrackInfo so the completion notice uses the outgoing track's fields;
        // nothing is sent when there was no current track or when the new track matches it.
        if (this.reload && this.player.currentTrack != null && !this.player.currentTrack.matches(this.track)) {
            this.player.sendPlaybackComplete(this.player.artist, this.player.album, this.player.track);
        }
        this.player.loadTrackInfo(this.track);
        if (this.setState) {
            this.player.sendSimpleLastFmIntent(0, this.player.artist, this.player.album, this.player.track, this.player.duration, this.player.trackNumber);
        }
        if (this.refresh) {
            this.player.sendScrobbleDroidIntent(true, this.player.artist, this.player.album, this.player.track, this.player.duration, this.player.trackNumber);
        }
        if (this.updateDisplay) {
            this.player.sendTaskerIntent(this.player.artist, this.player.album, this.player.track, this.player.trackNumber, this.player.playState);
        }
        // With reload set, the play-state change is sent before the metadata change, and both
        // carry the freshly loaded fields.
        if (this.reload) {
            this.player.sendPlayStateChanged(true, this.player.artist, this.player.album, this.player.track, this.player.duration, this.player.albumArtPath);
            this.player.sendMetaChanged(this.player.artist, this.player.album, this.player.track, this.player.duration, this.player.albumArtPath);
        }
    }
}
