/*
 * Empties the given TextView when run, so callers can post the clear onto the UI thread.
 */
package prirelor.gmmp.fragments;

import android.widget.TextView;

class ClearTextRunnable implements Runnable {
    final NowPlayingFragment fragment;
    final TextView v;

    ClearTextRunnable(NowPlayingFragment nowPlayingFragment, TextView textView) {
        this.fragment = nowPlayingFragment;
        this.v = textView;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.v.setText("");
    }
}
