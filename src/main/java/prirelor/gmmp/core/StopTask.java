/*
 * Runnable that runs the service's track-completed handling when executed.
 */
package prirelor.gmmp.core;

class StopTask implements Runnable {

    final MusicService service;

    StopTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.onTrackCompleted();
    }

}
