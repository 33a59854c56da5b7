package prirelor.gmmp.core;

class PauseTask implements Runnable {

    final MusicService service;
    PauseTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Passes false to sendPauseState; StartTask passes true.
        service.sendPauseState(false);
    }

}
