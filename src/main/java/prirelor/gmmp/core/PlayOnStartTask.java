/*
 * Runnable that saves the playback position without the true flag, leaves the foreground, and
 * calls onPlayerStopped only when play is true.
 */
package prirelor.gmmp.core;

class PlayOnStartTask implements Runnable {

    final MusicService service;
    final Boolean play;

    PlayOnStartTask(MusicService service, Boolean play) {
        this.service = service;
        this.play = play;
    }

    @Override
    public void run() {
        service.savePlaybackPosition(false);

        service.demoteFromForeground(false);

        // A null Boolean counts as false, so unboxing cannot fail here.
        if (play != null && play) {
            service.onPlayerStopped();
        }
    }
}
