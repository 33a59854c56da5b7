package prirelor.gmmp.core;

class PauseTask implements Runnable {

    final MusicService service;
    PauseTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Next album: passes false to playAlbum; StartTask passes true.
        service.playAlbum(false);
    }

}
