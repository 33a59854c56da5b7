/*
 * Forwards touches on the now-playing metadata area to the fragment's onMetadataTouch, whose
 * result decides whether the touch is consumed; the injector is stored alongside the fragment.
 */
package prirelor.gmmp.fragments;

import android.view.MotionEvent;
import android.view.View;

class MetadataTouchListener implements View.OnTouchListener {
    final NowPlayingFragment fragment;
    final NowPlayingFragment$$ViewInjector injector;

    MetadataTouchListener(NowPlayingFragment$$ViewInjector nowPlayingFragment$$ViewInjector, NowPlayingFragment nowPlayingFragment) {
        this.injector = nowPlayingFragment$$ViewInjector;
        this.fragment = nowPlayingFragment;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.fragment.onMetadataTouch(view, motionEvent);
    }
}
