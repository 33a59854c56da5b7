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
        // false plays the next album by the artist, true the previous one.
        service.playAlbumSongs(this.shuffle);
    }

}
