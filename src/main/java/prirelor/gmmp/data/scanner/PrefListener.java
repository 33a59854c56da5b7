/*
 * Keeps a ScanScheduler in step with two scanner preferences. A changed auto-scan frequency,
 * stored as a string of hours, is parsed and handed to ScanScheduler.applyScanFrequency. A changed
 * mount-scan switch registers or unregisters the scheduler's media-mount receiver. Changes to
 * other keys are ignored.
 */
package prirelor.gmmp.data.scanner;

import android.content.SharedPreferences;

class PrefListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    final ScanScheduler owner;

    PrefListener(ScanScheduler owner)
    {
        this.owner = owner;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        if(key.equals("scanner_auto_scan_frequency"))
        {
            // A non-numeric stored value makes Long.parseLong throw NumberFormatException.
            ScanScheduler.applyScanFrequency(owner, Long.parseLong(prefs.getString("scanner_auto_scan_frequency", "0")));
        }
        else if(key.equals("scanner_scan_on_sdcard_mount"))
        {
            if(prefs.getBoolean("scanner_scan_on_sdcard_mount", false))
                owner.registerMediaReceiver();
            else
                owner.unregisterMediaReceiver();
        }
    }
}
