/*
 * Shows an indeterminate spinner while a task runs on a background thread. startTask shows the
 * dialog and starts the thread, where ProgressTaskRunnable runs the task and then calls
 * notifyFinished. That posts cleanUp to the UI thread, which dismisses the dialog and drops its
 * references.
 */
package prirelor.gmmp.views;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressTaskDialog extends ProgressDialog {

    Activity activity;

    Thread thread;

    public ProgressTaskDialog(Activity activity, Runnable task) {
        // Defaults to not cancelable, so the user can't back out while the task runs.
        this(activity, task, false);
    }

    public ProgressTaskDialog(Activity activity, Runnable task, boolean cancelable) {
        super(activity);
        this.activity = activity;

        thread = new Thread(new ProgressTaskRunnable(task, this));

        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setCancelable(cancelable);
        setIndeterminate(true);
    }

    public void startTask() {
        show();
        // A Thread can be started only once, and cleanUp nulls it, so call startTask once per
        // dialog.
        thread.start();
    }

    final void notifyFinished() {
        activity.runOnUiThread(new ProgressDismissRunnable(this));
    }

    final void cleanUp() {
        try {
            // Dismiss errors are ignored, for example when the window is already gone.
            dismiss();
        } catch (Exception e) {
            // ignore
        }
        thread = null;
        activity = null;
    }
}
