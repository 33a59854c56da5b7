/*
 * Shows lyrics for one track if LyricsManager can show them directly. Otherwise it posts a
 * TrackInsertRunnable to the UI thread, which starts a lyrics search for the same track.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.data.LyricsManager;

class TrackCheckRunnable implements Runnable {
    final SearchPresenter presenter;
    final long trackId;

    TrackCheckRunnable(SearchPresenter searchPresenter, long id) {
        presenter = searchPresenter;
        trackId = id;
    }

    @Override
    public void run() {
        // The last argument is false in both this call and the search call that follows.
        if (!LyricsManager.showLyricsForTrackId(presenter.getActivity(), trackId, false)) {
            presenter.getActivity().runOnUiThread(new TrackInsertRunnable(this));
        }
    }
}
