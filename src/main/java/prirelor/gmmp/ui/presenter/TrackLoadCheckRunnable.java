/*
 * Tries to show lyrics for a track id. When that returns false, it posts a lyrics search for the
 * same id to the UI thread.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.data.LyricsManager;

class TrackLoadCheckRunnable implements Runnable {
    final long id;
    final SmartPresenter presenter;

    TrackLoadCheckRunnable(SmartPresenter presenter, long id) {
        this.presenter = presenter;
        this.id = id;
    }

    @Override
    public void run() {
        if (!LyricsManager.showLyricsForTrackId(this.presenter.getActivity(), this.id, false)) {
            this.presenter.getActivity().runOnUiThread(new TrackLoadFallbackRunnable(this));
        }
    }
}
