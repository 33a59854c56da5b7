/*
 * Runs a play-next insertion of a playlist: cancels shuffle as play-next does, reads the file's
 * tracks through the service and inserts them after the current one.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.util.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Inserts the entries of an M3U file at the current queue position; a null read result only logs a
 * warning.
 */
class PlayPlaylistTask implements Runnable {

    final MusicService service;
    final File file;

    PlayPlaylistTask(MusicService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlayNext();

        ArrayList files = service.readPlaylistTracks(file);

        // An empty list is still inserted; only null is skipped.
        if (files != null) {
            service.enqueueAfterCurrent(files);
        } else {
            Logger.warn("MusicService", "No valid files found in playlist file");
        }
    }
}
