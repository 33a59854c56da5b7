/*
 * When the dialog button is pressed, sets scanner_initial_scan to true and starts the file scan
 * service on the configured music folders. Free builds then see the unlock prompt.
 */
package prirelor.gmmp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.util.DeviceUtils;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StorageUtil;

class StartScanClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    StartScanClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        PreferenceUtil.putBoolean(preferences, "scanner_initial_scan", true);
        // With no saved folder list, the default comes from StorageUtil.getMusicPathPattern. The
        // string holds folders separated by |, for example "/music|/sdcard/podcasts", which
        // becomes two entries.
        String scan_folders = preferences.getString("file_scan_folders_string", StorageUtil.getMusicPathPattern(this.activity));
        Intent scannerIntent = new Intent(this.activity.getApplicationContext(), FileScanService.class);
        scannerIntent.setAction("prirelor.gmmp.filescanservice.scan");
        // The bar sits in a character class because split takes a regex, and a bare | would mean
        // an alternation of empty patterns.
        scannerIntent.putExtra("folders", scan_folders.split("[|]"));
        FileScanService.start(this.activity, scannerIntent);
        if(DeviceUtils.isFreeVersion()) {
            this.activity.showUnlockPrompt();
        }

    }
}
