/*
 * Handles a finished MediaPlayer. A completion from a player that is no longer the manager's
 * current one is ignored. Otherwise a preloaded next player is switched in unforced, or, if there
 * is none, the manager's track-end handling runs.
 */
package prirelor.gmmp.core;

import android.media.MediaPlayer;

class MediaCompletionTask implements Runnable {
    final MediaCompletionListener listener;
    final MediaPlayer player;

    MediaCompletionTask(MediaCompletionListener listener, MediaPlayer mediaPlayer) {
        this.listener = listener;
        this.player = mediaPlayer;
    }

    @Override
    public void run() {
        if (this.player == this.listener.manager.mediaPlayer) {
            if (this.listener.manager.nextMediaPlayer != null) {
                this.listener.manager.switchToPreloaded(false);
            } else {
                this.listener.manager.onTrackEnded();
            }
        }
    }
}
