package prirelor.gmmp.core;

class RepeatModeSetTask implements Runnable {
    final MusicService service;
    final int mode;

    RepeatModeSetTask(MusicService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    /**
     * Stores the mode into shuffleMode; nothing else is updated.
     */
    @Override
    public void run() {
        service.shuffleMode = mode;
    }
}
