/*
 * Runnable, posted to the UI thread by StorageUtil.showSdcardWarning, that shows a non-cancelable
 * warning dialog. Its OK button starts the folder-access request through
 * GrantStorageAccessListener, and its Cancel button has no listener.
 */
package prirelor.gmmp.util;

import android.app.Activity;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.ThemedDialog;

final class ShowStorageWarning implements Runnable {

    final Activity activity;

    ShowStorageWarning(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ThemedDialog alertDialog = new ThemedDialog(activity);

        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.warning);
        alertDialog.setMessage(R.string.sdcard_write_access_warning);
        alertDialog.setPositiveButton(R.string.ok, new GrantStorageAccessListener(this));
        alertDialog.setNegativeButton(R.string.cancel, null);
        alertDialog.show();
    }

}
