/*
 * Calls the service's cancelShuffleOnPlay, then passes the stored file to playCueFile. run does
 * nothing else.
 */
package prirelor.gmmp.core;

import java.io.File;

class ScanFolderTask implements Runnable {
    final MusicService service;
    final File file;

    ScanFolderTask(MusicService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlay();
        service.playCueFile(file);
    }
}
