package prirelor.gmmp.core;

class StartTask implements Runnable {

    final MusicService service;

    StartTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Passes true to sendPauseState; PauseTask passes false.
        service.sendPauseState(true);
    }

}
