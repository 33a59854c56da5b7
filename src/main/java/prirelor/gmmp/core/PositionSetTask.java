/*
 * Seeks the player to the stored value when a player exists, then saves the playback position
 * unless the play state selection is 2.
 */
package prirelor.gmmp.core;

class PositionSetTask implements Runnable {
    final MusicService service;
    final int value;

    PositionSetTask(MusicService service, int value) {
        this.service = service;
        this.value = value;
    }

    @Override
    public void run() {
        if (service.player != null)
            service.player.seekTo(value);
        if (service.playState.getSelection() != 2)
            service.savePlaybackPosition(true);
    }
}
