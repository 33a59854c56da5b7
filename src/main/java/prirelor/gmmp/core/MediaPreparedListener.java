/*
 * Forwards a MediaPlayer's prepared callback to a MediaPreparedTask through the manager's
 * runOnUiThread; only the preloaded next player's preparation has an effect there.
 */
package prirelor.gmmp.core;

import android.media.MediaPlayer;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    final PlayerManager manager;

    MediaPreparedListener(PlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer1) {
        MediaPreparedTask task = new MediaPreparedTask(this, mediaPlayer1);
        this.manager.runOnUiThread(task);
    }
}
