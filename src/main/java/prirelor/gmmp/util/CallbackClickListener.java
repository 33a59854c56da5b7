/*
 * Dialog button handler that ignores the dialog and the button index and, on each click, passes
 * its stored activity, keepOpen flag and callback to StoragePermissions.handleConfirmation.
 */
package prirelor.gmmp.util;

import android.app.Activity;
import android.content.DialogInterface;

final class CallbackClickListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final boolean keepOpen;
    final Callback callback;

    CallbackClickListener(Activity activity,
                          boolean keepOpen,
                          Callback callback) {
        this.activity = activity;
        this.keepOpen = keepOpen;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StoragePermissions.handleConfirmation(activity, keepOpen, callback);
    }

}
