/*
 * Dialog button handler that only calls showScanPrompt on the held MainActivity; the dialog and
 * which-button arguments are ignored.
 */
package prirelor.gmmp.activities;

import android.content.DialogInterface;

class MainExitClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.showScanPrompt();
        return;
    }
}
