/*
 * Finds the previous or next music file beside a track with MusicFileFinder. When one is found, it
 * sets the file's parent as the external played folder and hands the file to clearAndEnqueueFile.
 * A failed search ends in one log line and no queue call.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.util.Logger;

import java.io.File;

class PlayAdjacentFileTask implements Runnable {

    final MusicService service;
    final TrackItem track;
    final boolean previous;

    PlayAdjacentFileTask(MusicService service, TrackItem track, boolean previous) {
        this.service = service;
        this.track = track;
        this.previous = previous;
    }

    @Override
    public void run() {

        File file = null;

        try {
            // The track's string form is used as a file path.
            String trackUri = track.toString();
            File folder = new File(trackUri);

            MusicFileFinder scanner = new MusicFileFinder(service);
            // True searches with findPreviousInFolder, false with findNextInFolder.
            if (previous) {
                file = scanner.findPreviousInFolder(folder);
            } else {
                file = scanner.findNextInFolder(folder);
            }
        } catch (StackOverflowError error) {
            Logger.logException("MusicService", error);
        }

        // Null covers both no match and a failed search, and both are logged alike.
        if (file == null) {
            Logger.error("MusicService", "No more music files found");
        } else {
            // The parent folder becomes the queue folder, and the found file is enqueued with
            // true.
            service.setExternalPlayedFile(file.getParentFile());
            service.clearAndEnqueueFile(file, true);
        }
    }
}
