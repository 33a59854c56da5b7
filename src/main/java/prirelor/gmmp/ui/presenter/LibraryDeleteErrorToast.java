/*
 * Shows the library delete failure message as a short toast on the activity of the presenter held
 * by LibraryDeleteRunnable.
 */
package prirelor.gmmp.ui.presenter;

import android.widget.Toast;

class LibraryDeleteErrorToast implements Runnable {
    final String message;
    final LibraryDeleteRunnable task;

    LibraryDeleteErrorToast(LibraryDeleteRunnable task, String message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(this.task.presenter.getActivity(), this.message, Toast.LENGTH_SHORT).show();
    }
}
