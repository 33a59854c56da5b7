/*
 * Refreshes the library fragment on the UI thread after a successful track delete.
 */
package prirelor.gmmp.ui.presenter;

class LibraryDeleteRefreshRunnable implements Runnable {
    final LibraryDeleteRunnable task;

    LibraryDeleteRefreshRunnable(LibraryDeleteRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.presenter.fragment.refresh();
    }
}
