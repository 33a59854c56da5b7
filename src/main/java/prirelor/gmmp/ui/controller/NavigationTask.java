/*
 * Runnable that turns a navigation BundleEvent into a fragment switch on a TabUIController. The
 * event code picks a fragment class. An Intent carrying the NavigationEvent action, the event's
 * extras and that class as its target is handed to activateFragment. The view pager's scroll
 * duration is zero during the switch and restored afterwards.
 */
package prirelor.gmmp.ui.controller;

import android.content.Intent;
import android.os.Bundle;

import prirelor.gmmp.events.BundleEvent;

class NavigationTask implements Runnable {
    final BundleEvent navigationItem;
    final TabUIController controller;

    NavigationTask(TabUIController tabUIController, BundleEvent bundleEvent) {
        this.controller = tabUIController;
        this.navigationItem = bundleEvent;
    }

    @Override
    public void run() {
        Class cls = null;
        // Jump without a scroll animation, then restore the previous duration
        int previousDuration = this.controller.viewPagerScroller.getScrollDuration();
        this.controller.viewPagerScroller.setDuration(0);
        // Event codes do not equal fragment indexes: 0 maps to -1, 4 to 5, 5 to 0, 8 to 9 and 9 to
        // 8, and the rest match. For example, code 5 asks getFragmentClass(0).
        switch (this.navigationItem.getCode()) {
            case 0:
                cls = this.controller.getFragmentClass(-1);
                break;
            case 1:
                cls = this.controller.getFragmentClass(1);
                break;
            case 2:
                cls = this.controller.getFragmentClass(2);
                break;
            case 3:
                cls = this.controller.getFragmentClass(3);
                break;
            case 4:
                cls = this.controller.getFragmentClass(5);
                break;
            case 5:
                cls = this.controller.getFragmentClass(0);
                break;
            case 6:
                cls = this.controller.getFragmentClass(6);
                break;
            case 7:
                cls = this.controller.getFragmentClass(7);
                break;
            case 8:
                cls = this.controller.getFragmentClass(9);
                break;
            case 9:
                cls = this.controller.getFragmentClass(8);
                break;
        }
        // A code outside 0 to 9, or an index the controller maps to null, leaves the screen
        // unchanged.
        if (cls != null) {
            Intent intent = new Intent();
            intent.setAction("prirelor.gmmp.events.NavigationEvent");
            intent.setClass(this.controller.activity.getApplicationContext(), cls);
            // A null bundle simply means the intent carries no extras.
            Bundle bundle = this.navigationItem.getBundle();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            this.controller.activateFragment(cls, cls.getName(), intent);
        }
        // Runs whether or not anything was activated, so the pager never keeps the zero duration.
        this.controller.viewPagerScroller.setDuration(previousDuration);
    }
}
