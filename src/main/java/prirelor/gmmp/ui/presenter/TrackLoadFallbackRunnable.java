/*
 * Starts a lyrics search for the track id held by TrackLoadCheckRunnable, run on the UI thread
 * after showing lyrics failed.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.data.LyricsManager;

class TrackLoadFallbackRunnable implements Runnable {
    final TrackLoadCheckRunnable loader;

    TrackLoadFallbackRunnable(TrackLoadCheckRunnable loader) { this.loader = loader; }

    @Override
    public void run() {
        LyricsManager.getInstance().searchLyricsForTrack(this.loader.presenter.getActivity(), this.loader.id, false);
    }
}
