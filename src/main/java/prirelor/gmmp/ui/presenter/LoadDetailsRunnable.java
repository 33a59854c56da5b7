/*
 * Asks LyricsManager to show lyrics for a playlist track's file. If that fails, it posts
 * LoadDetailsUiRunnable to the UI thread to search instead. PlaylistsPresenter.showItemDetails
 * runs it behind a progress dialog.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.data.LyricsManager;

import java.io.File;

class LoadDetailsRunnable implements Runnable {
    final PlaylistsPresenter presenter;
    final File file;

    LoadDetailsRunnable(PlaylistsPresenter playlistsPresenter, File trackFile) {
        presenter = playlistsPresenter;
        file = trackFile;
    }

    @Override
    public void run() {
        if (!LyricsManager.showLyricsForFile(presenter.getActivity(), file, false)) {
            presenter.getActivity().runOnUiThread(new LoadDetailsUiRunnable(this));
        }
    }
}
