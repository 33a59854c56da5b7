/*
 * Runnable that finds the music location before a folder and replaces the queue with it, logging
 * an error when nothing precedes it.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.util.Logger;

import java.io.File;

class PreviousFolderTask implements Runnable {

    final MusicService service;
    final File folder;

    PreviousFolderTask(MusicService service, File folder) {
        this.service = service;
        this.folder = folder;
    }

    @Override
    public void run() {

        // A null folder makes the task do nothing, with no log entry.
        if (folder != null) {

            MusicFileFinder scanner = new MusicFileFinder(service);
            File file = scanner.findPrevious(folder);

            if (file == null) {
                Logger.error("MusicService", "No more music folders found");
            } else {
                // The found file is recorded before the queue is cleared and refilled with it.
                service.setExternalPlayedFile(file);
                service.clearAndEnqueueFile(file, false);
            }
        }
    }


}
