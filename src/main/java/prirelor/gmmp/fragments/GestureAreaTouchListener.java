/*
 * Forwards touches on the now-playing gesture area to the fragment's onGestureAreaTouch, whose
 * return value decides whether the event is consumed; the injector is stored alongside the
 * fragment.
 */
package prirelor.gmmp.fragments;

import android.view.MotionEvent;
import android.view.View;

class GestureAreaTouchListener implements View.OnTouchListener {
    final NowPlayingFragment fragment;
    final NowPlayingFragment$$ViewInjector injector;

    GestureAreaTouchListener(NowPlayingFragment$$ViewInjector nowPlayingFragment$$ViewInjector, NowPlayingFragment nowPlayingFragment) {
        this.injector = nowPlayingFragment$$ViewInjector;
        this.fragment = nowPlayingFragment;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.fragment.onGestureAreaTouch(view, motionEvent);
    }
}
