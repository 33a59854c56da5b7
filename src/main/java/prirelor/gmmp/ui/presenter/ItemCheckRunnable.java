/*
 * Asks LyricsManager to show lyrics for a library track id. If that reports failure, it posts
 * ItemUpdateRunnable to the UI thread, which starts a lyrics search for the same id.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.data.LyricsManager;

class ItemCheckRunnable implements Runnable {
    final LibraryPresenter presenter;
    final long trackId;

    ItemCheckRunnable(LibraryPresenter libraryPresenter, long id) {
        presenter = libraryPresenter;
        trackId = id;
    }

    @Override
    public void run() {
        if (!LyricsManager.showLyricsForTrackId(presenter.getActivity(), trackId, false)) {
            presenter.getActivity().runOnUiThread(new ItemUpdateRunnable(this));
        }
    }
}
