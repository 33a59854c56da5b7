/*
 * Dialog button handler that, on click, runs one of two StoragePermissions actions with the stored
 * activity, title, message and callback, chosen by useAlternate. A MessageException from either
 * action goes to StorageUtil.reportWriteError, which queues a write-failure report on the UI
 * thread and then rethrows it, so the exception still leaves onClick.
 */
package prirelor.gmmp.util;

import android.app.Activity;
import android.content.DialogInterface;

import prirelor.gmmp.errors.MessageException;

final class ActionClickListener implements DialogInterface.OnClickListener {

    final boolean useAlternate;
    final Activity activity;
    final String title;
    final String message;
    final Callback callback;

    ActionClickListener(boolean useAlternate, Activity activity, String title, String message, Callback callback) {
        this.useAlternate = useAlternate;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (useAlternate) {
                StoragePermissions.performAlternateAction(activity, title, message, callback);
            } else {
                StoragePermissions.performAction(activity, title, message, callback);
            }
        } catch (MessageException e) {
            StorageUtil.reportWriteError(activity, e);
        }
    }

}
