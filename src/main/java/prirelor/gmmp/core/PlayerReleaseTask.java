/*
 * Wraps AudioPlayer.release in a Runnable holding the player captured at construction; a null
 * player makes run do nothing.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.audioengine.AudioPlayer;

class PlayerReleaseTask implements Runnable {
    final PlayerManager manager;
    final AudioPlayer player;

    PlayerReleaseTask(PlayerManager manager, AudioPlayer audioPlayer) {
        this.manager = manager;
        this.player = audioPlayer;
    }

    @Override
    public void run() {
        if (this.player != null) {
            this.player.release();
        }
    }
}
