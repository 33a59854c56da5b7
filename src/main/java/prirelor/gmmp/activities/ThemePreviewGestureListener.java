/*
 * Turns a single tap on the theme preview into ThemePreviewActivity.toggleUi and does nothing for
 * every other gesture.
 */
package prirelor.gmmp.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ThemePreviewGestureListener implements GestureDetector.OnGestureListener {

    final ThemePreviewActivity activity;

    ThemePreviewGestureListener(ThemePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // Returning true reports the tap as consumed, while the other callbacks return false or do
        // nothing and so leave those events to other handlers.
        activity.toggleUi();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }
}
