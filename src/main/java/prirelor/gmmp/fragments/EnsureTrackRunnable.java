/*
 * Tries to show lyrics for a track id. When that fails, it hands off to EnsureTrackUiRunnable on
 * the UI thread, which searches for them instead.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.data.LyricsManager;

class EnsureTrackRunnable implements Runnable {
    final NowPlayingFragment fragment;
    final long id;

    EnsureTrackRunnable(NowPlayingFragment nowPlayingFragment, long j) {
        this.fragment = nowPlayingFragment;
        this.id = j;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (!LyricsManager.showLyricsForTrackId(this.fragment.getActivity(), this.id, true)) {
            this.fragment.getActivity().runOnUiThread(new EnsureTrackUiRunnable(this));
        }
    }
}
