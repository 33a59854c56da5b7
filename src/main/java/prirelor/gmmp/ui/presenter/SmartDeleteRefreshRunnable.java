/*
 * Refreshes the smart presenter's fragment on the UI thread after tracks were deleted.
 */
package prirelor.gmmp.ui.presenter;

class SmartDeleteRefreshRunnable implements Runnable {
    final SmartDeleteRunnable deleter;

    SmartDeleteRefreshRunnable(SmartDeleteRunnable deleter) { this.deleter = deleter; }

    @Override
    public void run() {
        this.deleter.presenter.fragment.refresh();
    }
}
