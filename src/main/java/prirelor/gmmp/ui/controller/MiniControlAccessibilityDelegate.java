/*
 * Accessibility delegate that turns a click action on the mini control view into opening now
 * playing, the same result a single tap gives in DrawerGestureListener.
 */
package prirelor.gmmp.ui.controller;

import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;

class MiniControlAccessibilityDelegate extends View.AccessibilityDelegate {
    final DrawerUIController controller;

    MiniControlAccessibilityDelegate(DrawerUIController controller) {
        this.controller = controller;
    }

    @Override
    public boolean performAccessibilityAction(View view, int i, Bundle bundle) {
        // Any other view, or any action other than a click, falls through to the default handling.
        if (view != this.controller.m_MiniControlView || i != AccessibilityNodeInfoCompat.ACTION_CLICK) {
            return super.performAccessibilityAction(view, i, bundle);
        }
        this.controller.showNowPlaying();
        return true;
    }
}
