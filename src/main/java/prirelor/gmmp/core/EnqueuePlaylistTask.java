/*
 * Runnable that reads the tracks of a playlist file and enqueues them, logging a warning when the
 * reader returns null.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.util.Logger;

import java.io.File;
import java.util.ArrayList;

class EnqueuePlaylistTask implements Runnable {

    final MusicService service;
    final File file;


    EnqueuePlaylistTask(MusicService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void run() {
        // Shuffle is cancelled even when the playlist later turns out to hold no valid files.
        service.cancelShuffleOnEnqueue();

        // Unlike PlayPlaylistTask, entries are scanned and enqueued rather than inserted at the
        // current position.
        ArrayList files = service.readPlaylistTracks(file);

        // Only null counts as failure; an empty list is still passed to enqueueUris.
        if (files != null) {
            service.enqueueUris(files);
        } else {
            Logger.warn("MusicService",
                    "No valid files found in playlist file");
        }
    }
}
