/*
 * Forwards a MediaPlayer completion to a MediaCompletionTask through the manager's runOnUiThread,
 * passing the finished player so the task can check it is still current.
 */
package prirelor.gmmp.core;

import android.media.MediaPlayer;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    final PlayerManager manager;

    MediaCompletionListener(PlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer1) {
        MediaCompletionTask task = new MediaCompletionTask(this, mediaPlayer1);
        this.manager.runOnUiThread(task);
    }
}
