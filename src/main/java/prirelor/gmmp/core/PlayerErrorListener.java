/*
 * Carries an audio engine error code to a PlayerErrorTask, run through the manager's
 * runOnUiThread, where it is logged or posted.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.audioengine.AudioPlayer;

class PlayerErrorListener implements AudioPlayer.OnErrorListener {
    final PlayerManager manager;

    PlayerErrorListener(PlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onError(AudioPlayer audioPlayer1, int nError) {
        PlayerErrorTask task = new PlayerErrorTask(this, nError);
        this.manager.runOnUiThread(task);
    }
}
