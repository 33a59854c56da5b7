/*
 * Starts a lyrics search for the track of the TrackCheckRunnable that posted it. The activity and
 * the id are read through that task.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.data.LyricsManager;

class TrackInsertRunnable implements Runnable {
    final TrackCheckRunnable task;

    TrackInsertRunnable(TrackCheckRunnable checkRunnable) {
        task = checkRunnable;
    }

    @Override
    public void run() {
        LyricsManager.getInstance().searchLyricsForTrack(task.presenter.getActivity(), task.trackId, false);
    }
}
