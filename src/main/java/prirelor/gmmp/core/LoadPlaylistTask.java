/*
 * Runnable that reads a playlist file and adds its tracks to the queue, warning when the reader
 * returns null.
 */
package prirelor.gmmp.core;

import java.io.File;
import java.util.ArrayList;

import prirelor.gmmp.util.Logger;

class LoadPlaylistTask implements Runnable {
    final MusicService service;
    final File file;

    LoadPlaylistTask(MusicService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void run() {
        // Shuffle is cancelled first, even if the file yields nothing.
        service.cancelShuffleOnPlay();
        ArrayList list = service.readPlaylistTracks(file);
        if (list == null) {
            Logger.warn("MusicService", "No valid files found in playlist file");
        } else
            service.addToQueue(list);
    }
}
