/*
 * Loads every library track through the database's all-tracks query. If any are found, the list
 * goes to PlayTracksRunnable on the UI thread; an empty result is only logged.
 */
package prirelor.gmmp.ui.presenter;

import java.util.ArrayList;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.query.TrackQuery;
import prirelor.gmmp.util.Logger;

class LoadTracksRunnable implements Runnable {
    final LibraryPresenter presenter;

    LoadTracksRunnable(LibraryPresenter libraryPresenter) {
        presenter = libraryPresenter;
    }

    @Override
    public void run() {
        ArrayList tracks = DataManager.getInstance().getDatabase().getSongs(presenter.getActivity(), TrackQuery.allTracks(presenter.getActivity()));
        // Nothing is posted for an empty list, so the on-select preference is never read in that
        // case.
        if (tracks.size() > 0) {
            presenter.getActivity().runOnUiThread(new PlayTracksRunnable(this, tracks));
        } else {
            Logger.warn("LibraryPresenter", "No tracks found");
        }
    }
}
