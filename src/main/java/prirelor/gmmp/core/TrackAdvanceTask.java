/*
 * Advances the manager: next becomes current and is cleared, and useMediaPlayer is recomputed.
 * Then the manager's track-end handling runs, or the track-change listener gets the finished
 * track. With no next source, current becomes null and useMediaPlayer keeps its old value.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.track.TrackItem;

class TrackAdvanceTask implements Runnable {
    final PlaybackCompleteRelay relay;

    TrackAdvanceTask(PlaybackCompleteRelay relay) {
        this.relay = relay;
    }

    @Override
    public void run() {
        TrackItem trackItemPrev = this.relay.manager.currentSource;
        this.relay.manager.currentSource = this.relay.manager.nextSource;
        this.relay.manager.nextSource = null;

        if (this.relay.manager.currentSource != null) {
            this.relay.manager.useMediaPlayer = this.relay.manager.needsMediaPlayer(this.relay.manager.currentSource);
        }

        if (this.relay.manager.useMediaPlayer) {
            this.relay.manager.onTrackEnded();
        } else if (this.relay.manager.trackChangeListener != null) {
            this.relay.manager.trackChangeListener.onSourceComplete(trackItemPrev);
        }
    }
}
