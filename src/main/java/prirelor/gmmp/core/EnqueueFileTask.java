/*
 * Runnable that cancels shuffle as enqueueing requires, adds one file to the queue, skips to the
 * next track and plays it, then posts a shared update.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.SharedEvent;
import prirelor.gmmp.util.Logger;

import java.io.File;

class EnqueueFileTask implements Runnable {

    final MusicService service;
    final File file;

    EnqueueFileTask(MusicService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void run() {
        service.cancelShuffleOnEnqueue();

        Logger.debug("MusicService",
                "Enqueuing file reference");
        service.queue.addFile(file);

        // Playback moves on only after the file has been added to the queue.
        service.skipToNextTrackAndPlay();
        SharedEvent.post();
    }

}
