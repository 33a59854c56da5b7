/*
 * Marks the preloaded next player prepared. If a play was waiting on it, it switches in at once
 * (forced). Otherwise, while MediaPlayer is in use, it is chained with setNextMediaPlayer. Any
 * other player is ignored.
 */
package prirelor.gmmp.core;

import android.media.MediaPlayer;

class MediaPreparedTask implements Runnable {
    final MediaPreparedListener listener;
    final MediaPlayer player;

    MediaPreparedTask(MediaPreparedListener listener, MediaPlayer mediaPlayer) {
        this.listener = listener;
        this.player = mediaPlayer;
    }

    @Override
    public void run() {
        if (this.player == this.listener.manager.nextMediaPlayer) {
            this.listener.manager.nextPrepared = true;

            if (this.listener.manager.nextPendingPlay) {
                this.listener.manager.switchToPreloaded(true);
            } else if (this.listener.manager.useMediaPlayer) {
                this.listener.manager.mediaPlayer.setNextMediaPlayer(this.listener.manager.nextMediaPlayer);
            }
        }
    }
}
