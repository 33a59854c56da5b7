/*
 * Tries to show lyrics for a browsed file. When that returns false, it posts a lyrics search for
 * the same file to the UI thread.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.data.LyricsManager;

import java.io.File;

class FileLoadCheckRunnable implements Runnable {
    final File file;
    final BrowserPresenter presenter;

    FileLoadCheckRunnable(BrowserPresenter presenter, File file) {
        this.presenter = presenter;
        this.file = file;
    }

    @Override
    public void run() {
        if (!LyricsManager.showLyricsForFile(this.presenter.getActivity(), this.file, false)) {
            this.presenter.getActivity().runOnUiThread(new FileLoadFallbackRunnable(this));
        }
    }
}
