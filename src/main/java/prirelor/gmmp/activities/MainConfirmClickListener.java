/*
 * Any button of the confirming dialog resumes startup through MainActivity.continueStartup; which
 * button was pressed is not checked.
 */
package prirelor.gmmp.activities;

import android.content.DialogInterface;

class MainConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainConfirmClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.continueStartup();
    }
}
