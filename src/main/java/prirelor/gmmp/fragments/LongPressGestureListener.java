/*
 * Gesture callbacks for the now-playing screen that start a jump to the playing track on a long
 * press.
 */
package prirelor.gmmp.fragments;

import android.view.GestureDetector;
import android.view.MotionEvent;

class LongPressGestureListener extends GestureDetector.SimpleOnGestureListener {
    final NowPlayingFragment fragment;

    LongPressGestureListener(NowPlayingFragment nowPlayingFragment) {
        this.fragment = nowPlayingFragment;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onDown(MotionEvent motionEvent) {
        // Claiming every down event makes the detector report the gesture as handled from its
        // start.
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public void onLongPress(MotionEvent motionEvent) {
        this.fragment.jumpToPlaying();
    }
}
