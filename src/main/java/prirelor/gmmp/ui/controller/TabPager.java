/*
 * ViewPager that intercepts touches for swiping only while the controller's swipeNavigation flag
 * is on, and lets the current fragment veto a swipe when the gesture starts.
 */
package prirelor.gmmp.ui.controller;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import prirelor.gmmp.fragments.ActivityHost;

class TabPager extends ViewPager {
    final TabUIController controller;

    TabPager(TabUIController tabUIController, Context context) {
        super(context);
        this.controller = tabUIController;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (!this.controller.swipeNavigation) {
            return false;
        }
        // Action 0 is ACTION_DOWN. If the current fragment returns false from onTouchEvent, the
        // pager stays out of the gesture, while a null fragment falls through to the default
        // check.
        if (motionEvent.getAction() == 0) {
            ActivityHost activityHost = (ActivityHost) this.controller.getCurrentFragment();
            if (!(activityHost == null || activityHost.onTouchEvent(motionEvent))) {
                return false;
            }
        }
        // An exception from the base intercept is treated as not intercepting.
        try {
            return super.onInterceptTouchEvent(motionEvent);
        } catch (Exception e) {
            return false;
        }
    }
}
