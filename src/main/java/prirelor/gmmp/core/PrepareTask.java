/*
 * Runnable that starts playback of a random track when run.
 */
package prirelor.gmmp.core;

class PrepareTask implements Runnable {

    final MusicService service;

    PrepareTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.playRandomTrack();
    }

}
