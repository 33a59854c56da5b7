/*
 * Sets the scanner_initial_scan preference to true and opens SettingsActivity on PrefsFragment;
 * free builds then also get the unlock prompt.
 */
package prirelor.gmmp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import prirelor.gmmp.fragments.PrefsFragment;
import prirelor.gmmp.util.DeviceUtils;
import prirelor.gmmp.util.PreferenceUtil;

class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    OpenSettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceUtil.putBoolean(this.activity, "scanner_initial_scan", true);
        Intent intent = new Intent(this.activity.getApplicationContext(), SettingsActivity.class);
        // The :android:show_fragment keys are the framework PreferenceActivity extras for opening
        // a given fragment with arguments; here the arguments are a bundle with settings set to 0.
        intent.putExtra(":android:show_fragment", PrefsFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putInt("settings", 0);
        intent.putExtra(":android:show_fragment_args", bundle);
        this.activity.startActivity(intent);
        if(DeviceUtils.isFreeVersion()) {
            this.activity.showUnlockPrompt();
        }
    }
}
