/*
 * Opens the store page for the unlocker package and then continues startup, so startup proceeds
 * whether or not anything gets installed.
 */
package prirelor.gmmp.activities;

import android.content.DialogInterface;

import prirelor.gmmp.util.DeviceUtils;

class UnlockerLinkClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    UnlockerLinkClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceUtils.openMarketPage(this.activity, "prirelor.gmmp.unlocker");
        this.activity.continueStartup();
    }
}
