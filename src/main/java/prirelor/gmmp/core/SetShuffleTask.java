package prirelor.gmmp.core;

class SetShuffleTask implements Runnable {

    final MusicService service;
    final boolean shuffle;

    SetShuffleTask(MusicService service, boolean shuffle) {
        this.service = service;
        this.shuffle = shuffle;
    }

    @Override
    public void run() {
        // The boolean is saved as the shuffle mode, with no other action.
        service.saveShuffleMode(this.shuffle);
    }

}
