/*
 * Inserts a file right after the queue's current index, or at the current index itself when the
 * queue is empty, after first calling cancelShuffleOnPlayNext on the service.
 */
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
        if (service.queue.getTrackCount() == 0)
            service.enqueueFileAt(file, service.queue.getCurrentIndex());
        else
            service.enqueueFileAt(file, service.queue.getCurrentIndex() + 1);
    }
}
