/*
 * Posted by notifyFinished so the dialog's cleanup runs on the UI thread.
 */
package prirelor.gmmp.views;

class ProgressDismissRunnable implements Runnable {
    final ProgressTaskDialog dialog;

    ProgressDismissRunnable(ProgressTaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.cleanUp();
    }
}
