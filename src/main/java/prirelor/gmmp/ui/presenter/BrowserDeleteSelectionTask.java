/*
 * Deletes the whole selection on whichever thread runs it, reusing BrowserDeleteRunnable for each
 * file with the shared FileDeleteCallback.
 */
package prirelor.gmmp.ui.presenter;

import java.io.File;
import java.util.ArrayList;

/**
 * Background task of the browser's multi-select delete: each file is deleted in turn as a single
 * delete would be.
 */
class BrowserDeleteSelectionTask implements Runnable {
    final FileDeleteCallback holder;
    final ArrayList<File> files;

    BrowserDeleteSelectionTask(FileDeleteCallback holder, ArrayList<File> files) {
        this.holder = holder;
        this.files = files;
    }

    @Override
    public void run() {
        for (File file : files) {
            // run() is called directly rather than posted, so files are deleted one at a time in
            // list order on this thread.
            new BrowserDeleteRunnable(holder, file).run();
        }
    }
}
