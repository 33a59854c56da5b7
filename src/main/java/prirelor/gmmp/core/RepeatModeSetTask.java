package prirelor.gmmp.core;

class RepeatModeSetTask implements Runnable {
    final MusicService service;
    final int mode;

    RepeatModeSetTask(MusicService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    /**
     * Stores the mode as the repeat setting, which the service's preference listener then applies.
     */
    @Override
    public void run() {
        ActionHelper.setRepeatMode(service, mode);
    }
}
