/*
 * Reselecting the current tab sends a reset action intent to the current fragment, unless the
 * lib_quick_return preference, default true, is off.
 */
package prirelor.gmmp.ui.controller;

import android.content.Intent;

import com.viewpagerindicator.TabPageIndicator;

import prirelor.gmmp.fragments.ActivityHost;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

class TabReselectListener implements TabPageIndicator.OnTabReselectedListener {
    final TabUIController controller;

    TabReselectListener(TabUIController tabUIController) {
        this.controller = tabUIController;
    }

    @Override
    public void onTabReselected(int i) {
        if (PreferenceUtil.getBoolean(this.controller.activity, "lib_quick_return", true)) {
            try {
                // The current fragment is cast to ActivityHost. Any failure, including a failed
                // cast or an error in handleIntent, is logged rather than thrown, and a null
                // fragment is skipped.
                ActivityHost activityHost = (ActivityHost) this.controller.getCurrentFragment();
                if (activityHost != null) {
                    activityHost.handleIntent(new Intent("prirelor.gmmp.action.reset"));
                }
            } catch (Exception e) {
                Logger.logException("TabUIController", e);
            }
        }
    }
}
