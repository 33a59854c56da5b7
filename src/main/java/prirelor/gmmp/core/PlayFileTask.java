package prirelor.gmmp.core;

import java.io.File;

class PlayFileTask implements Runnable {
    final MusicService service;
    final File file;

    PlayFileTask(MusicService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlay();
        // The queue is cleared, then refilled from the file or folder.
        service.queue.clear();
        service.enqueueFileOrFolder(file, true);

        // Picks an index from 0 to size minus 1; an empty queue takes the
        // non-shuffle branch instead.
        if (service.shuffleMode == 1 && service.queue.getTrackCount() > 0)
            service.skipToIndex(service.random.nextInt(service.queue.getTrackCount()), true);
        else
            service.skipToNextTrackAndPlay();
    }
}
