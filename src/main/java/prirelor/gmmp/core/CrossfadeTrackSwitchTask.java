package prirelor.gmmp.core;

/**
 * Only swaps next into current and notifies; no playback call is made here. crossfadeForced is
 * cleared first.
 */
class CrossfadeTrackSwitchTask implements Runnable {
    final CrossfadeCompleteListener listener;

    CrossfadeTrackSwitchTask(CrossfadeCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.manager.crossfadeForced = false;

        this.listener.manager.currentSource = this.listener.manager.nextSource;
        this.listener.manager.nextSource = null;

        // With no next track, useMediaPlayer keeps its previous value.
        if (this.listener.manager.currentSource != null) {
            this.listener.manager.useMediaPlayer = this.listener.manager.needsMediaPlayer(this.listener.manager.currentSource);
        }

        if (this.listener.manager.playbackEndListener != null) {
            this.listener.manager.playbackEndListener.onPlaybackEnded();
        }
    }
}
