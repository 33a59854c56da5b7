/*
 * Runnable whose run only calls togglePlayPause on the service it was given.
 */
package prirelor.gmmp.core;

class ServiceStartTask implements Runnable {
    final MusicService service;

    ServiceStartTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.togglePlayPause();
    }
}
