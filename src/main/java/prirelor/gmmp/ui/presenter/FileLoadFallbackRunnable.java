/*
 * Starts a lyrics search for the file held by FileLoadCheckRunnable, run on the UI thread after
 * showing lyrics failed.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.data.LyricsManager;

class FileLoadFallbackRunnable implements Runnable {
    final FileLoadCheckRunnable task;

    FileLoadFallbackRunnable(FileLoadCheckRunnable task) { this.task = task; }

    @Override
    public void run() {
        LyricsManager.getInstance().searchLyricsForFile(this.task.presenter.getActivity(), this.task.file, false);
    }
}
