package prirelor.gmmp.core;

import java.io.File;

class InsertFileTask implements Runnable {
    final MusicService service;
    final File file;

    InsertFileTask(MusicService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlayNext();
        // An empty queue takes the file at the current position; otherwise it goes right after it,
        // so position 4 inserts at 5.
        if (service.queue.getCount() == 0)
            service.insertFile(file, service.queue.getPosition());
        else
            service.insertFile(file, service.queue.getPosition() + 1);
    }
}
