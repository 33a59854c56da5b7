/*
 * Gesture listener for the drawer. A single tap opens now playing, and a mostly horizontal fling
 * faster than a user-set threshold posts one of two ObjectEvent codes, chosen by its direction.
 */
package prirelor.gmmp.ui.controller;

import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.util.Logger;

class DrawerGestureListener extends GestureDetector.SimpleOnGestureListener {
    final DrawerUIController controller;

    DrawerGestureListener(DrawerUIController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        this.controller.showNowPlaying();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        try {
            // The preference is stored in hundreds, so the default of 10 gives a threshold of 1000
            // px/s.
            int sensitivity = PreferenceManager.getDefaultSharedPreferences(this.controller.activity).getInt("np_gesture_horizontal_sensitivity", 10) * 100;
            // A rightward fling such as vx 1500 against vy 300 passes both tests and posts 5.
            if (f > ((float) sensitivity) && Math.abs(f) > Math.abs(f2)) {
                ObjectEvent.post(5);
                return true;
            } else if (f >= ((float) (-sensitivity)) || Math.abs(f) <= Math.abs(f2)) {
                return false;
            } else {
                ObjectEvent.post(4);
                return true;
            }
        } catch (Throwable th) {
            Logger.logException("DrawerUIControl", th);
            return false;
        }
    }
}
