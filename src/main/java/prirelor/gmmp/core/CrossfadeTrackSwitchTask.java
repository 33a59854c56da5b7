package prirelor.gmmp.core;

import prirelor.gmmp.data.track.TrackItem;

/**
 * Only swaps next into current and notifies; no playback call is made here. crossfadeForced is
 * read and cleared first: a fade the engine started on its own ends the old track as a gapless
 * change does, so the service moves its queue; a forced fade follows a queue move already made.
 */
class CrossfadeTrackSwitchTask implements Runnable {
    final CrossfadeCompleteListener listener;

    CrossfadeTrackSwitchTask(CrossfadeCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean automatic = !this.listener.manager.crossfadeForced;
        this.listener.manager.crossfadeForced = false;

        TrackItem previous = this.listener.manager.currentSource;
        this.listener.manager.currentSource = this.listener.manager.nextSource;
        this.listener.manager.nextSource = null;

        // With no next track, useMediaPlayer keeps its previous value.
        if (this.listener.manager.currentSource != null) {
            this.listener.manager.useMediaPlayer = this.listener.manager.needsMediaPlayer(this.listener.manager.currentSource);
        }

        if (automatic && this.listener.manager.trackChangeListener != null) {
            this.listener.manager.trackChangeListener.onSourceComplete(previous);
        } else if (this.listener.manager.playbackEndListener != null) {
            this.listener.manager.playbackEndListener.onPlaybackEnded();
        }
    }
}
