/*
 * Callback passed to the write-access request for a new playlist; when it completes, it reloads
 * the fragment's playlist list.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.util.Callback;

class RefreshAfterSaveCallback implements Callback {
    final PlaylistsPresenter presenter;

    RefreshAfterSaveCallback(PlaylistsPresenter playlistsPresenter) {
        presenter = playlistsPresenter;
    }

    @Override
    public void onComplete() {
        presenter.fragment.reloadPlaylists();
    }
}
