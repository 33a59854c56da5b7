/*
 * Runnable whose only action is stopping playback on the service.
 */
package prirelor.gmmp.core;

class ReloadTask implements Runnable {
    final MusicService service;


    ReloadTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopPlayback();
    }
}
