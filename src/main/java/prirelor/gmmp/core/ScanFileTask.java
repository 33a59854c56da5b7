/*
 * Runnable that cancels shuffle as enqueueing requires, then passes its folder to the service's
 * cue file enqueue step.
 */
package prirelor.gmmp.core;

import java.io.File;

class ScanFileTask implements Runnable {
    final MusicService service;
    final File folder;

    ScanFileTask(MusicService service, File folder) {
        this.service = service;
        this.folder = folder;
    }

    @Override
    public void run() {
        service.cancelShuffleOnEnqueue();

        service.enqueueCueFile(folder);
    }
}
