/*
 * Handles a dialog button by calling showScanPrompt on the held activity and then starting
 * HelpActivity with the application context, both on the same click.
 */
package prirelor.gmmp.activities;

import android.content.DialogInterface;
import android.content.Intent;

class HelpDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    HelpDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.showScanPrompt();
        Intent helpIntent = new Intent(this.activity.getApplicationContext(), HelpActivity.class);
        this.activity.startActivity(helpIntent);
        return;
    }
}
