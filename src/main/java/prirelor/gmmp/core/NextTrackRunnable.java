/*
 * Runnable that reloads the scrobbler's metadata from the playlist's current track when a refresh
 * is pending, then sends the notifications its four flags select. Every notification uses the
 * scrobbler's shared artist, album and track fields.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.track.TrackItem;

class NextTrackRunnable implements Runnable {
    final Scrobbler player;
    final boolean reload;
    final boolean notifyState;
    final boolean pauseFlag;
    final boolean updateFlag;

    NextTrackRunnable(Scrobbler scrobbler, boolean z, boolean z2, boolean z3, boolean z4) {
        this.player = scrobbler;
        this.reload = z;
        this.notifyState = z2;
        this.pauseFlag = z3;
        this.updateFlag = z4;
    }

    public void run() {
        // playing acts as a pending flag set by PendingFlagRunnable; it is cleared here after
        // loading, so one set causes one reload.
        if (this.player.playing) {
            TrackItem nextTrack = this.player.playlist.getCurrentTrack();
            // Compared before loadTrackInfo overwrites the shared fields, so the completion notice
            // carries the previous track's metadata. It is skipped when no track was loaded or
            // when the playlist track is the same one.
            if (this.reload && this.player.currentTrack != null && !this.player.currentTrack.matches(nextTrack)) {
                this.player.sendPlaybackComplete(this.player.artist, this.player.album, this.player.track);
            }
            this.player.loadTrackInfo(nextTrack);
            this.player.playing = false;
            this.player.sendMetaChanged(this.player.artist, this.player.album, this.player.track, this.player.duration, this.player.albumArtPath);
        }
        if (this.notifyState) {
            this.player.sendSimpleLastFmIntent(1, this.player.artist, this.player.album, this.player.track, this.player.duration, this.player.trackNumber);
        }
        if (this.pauseFlag) {
            this.player.sendScrobbleDroidIntent(true, this.player.artist, this.player.album, this.player.track, this.player.duration, this.player.trackNumber);
        }
        if (this.updateFlag) {
            this.player.sendTaskerIntent(this.player.artist, this.player.album, this.player.track, this.player.trackNumber, this.player.playState);
        }
        // Sent last, after every other notice, and reports the play state as true.
        if (this.reload) {
            Scrobbler scrobbler = this.player;
            scrobbler.sendPlayStateChanged(true, scrobbler.artist, this.player.album, this.player.track, this.player.duration, this.player.albumArtPath);
        }
    }
}
