/*
 * Background body for ProgressTaskDialog: runs the task and then always signals the dialog.
 */
package prirelor.gmmp.views;

import prirelor.gmmp.util.Logger;

class ProgressTaskRunnable implements Runnable {
    Runnable task;
    ProgressTaskDialog dialog;

    public ProgressTaskRunnable(Runnable task, ProgressTaskDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Any Throwable is logged so that a failing task still dismisses the spinner.
        try {
            task.run();
        } catch (Throwable t) {
            Logger.log("ProgressBarTask", t);
        }

        dialog.notifyFinished();
    }
}
