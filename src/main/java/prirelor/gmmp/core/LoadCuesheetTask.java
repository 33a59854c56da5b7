/*
 * Runnable that parses a cuesheet file and inserts its tracks after the current queue entry. It
 * logs an error when the sheet yields no files or no tracks.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.cue.CueFile;
import prirelor.gmmp.util.Logger;

import java.io.File;
import java.util.ArrayList;

class LoadCuesheetTask implements Runnable {

    final MusicService service;
    final File file;

    LoadCuesheetTask(MusicService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlayNext();

        CueFile cueFile = CueFile.createFor(service, file);

        // A null from getFiles marks an unusable sheet, and getTracks is then never called.
        if (cueFile.getFiles() != null) {
            ArrayList tracks = cueFile.getTracks();
            // The tracks are copied into a new list, and that list is what enqueueAfterCurrent
            // receives.
            ArrayList filesToPlay = new ArrayList<>();
            filesToPlay.addAll(tracks);

            // Files present but zero tracks is logged with the same message as a null file list.
            if (filesToPlay.size() > 0) {
                service.enqueueAfterCurrent(filesToPlay);
            } else {
                Logger.error("MusicService", "Invalid cuesheet: " + file.getName());
            }
        } else {
            Logger.error("MusicService", "Invalid cuesheet: " + file.getName());
        }
    }
}
