/*
 * Runs on the UI thread after a failed lyrics lookup and starts a lyrics search for the same track
 * id that the parent runnable holds.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.data.LyricsManager;

class EnsureTrackUiRunnable implements Runnable {
    final EnsureTrackRunnable parent;

    EnsureTrackUiRunnable(EnsureTrackRunnable ensureTrackRunnable) {
        this.parent = ensureTrackRunnable;
    }

    @Override // java.lang.Runnable
    public void run() {
        LyricsManager.getInstance().searchLyricsForTrack(this.parent.fragment.getActivity(), this.parent.id, true);
    }
}
