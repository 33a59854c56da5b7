/*
 * Passes MediaPlayer errors to a MediaErrorTask through the manager's runOnUiThread. Returning
 * true tells MediaPlayer the error was handled, so it does not also call the completion listener.
 */
package prirelor.gmmp.core;

import android.media.MediaPlayer;

class MediaErrorListener implements MediaPlayer.OnErrorListener {
    final PlayerManager manager;

    MediaErrorListener(PlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer1, int nReason, int nExtra) {
        MediaErrorTask task = new MediaErrorTask(this, nReason, nExtra, mediaPlayer1);
        this.manager.runOnUiThread(task);
        return true;
    }
}
