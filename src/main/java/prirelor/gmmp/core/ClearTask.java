/*
 * Runnable that plays a random album on the service when run.
 */
package prirelor.gmmp.core;

class ClearTask implements Runnable {

    final MusicService service;

    ClearTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.playRandomAlbum();
    }

}
