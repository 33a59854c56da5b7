package prirelor.gmmp.core;

class StartTask implements Runnable {

    final MusicService service;

    StartTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Previous album: passes true to playAlbum; PauseTask passes false.
        service.playAlbum(true);
    }

}
