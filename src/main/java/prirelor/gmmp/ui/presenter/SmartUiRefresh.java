/*
 * Refreshes the smart presenter's fragment on the UI thread once SmartDataLoader has deleted its
 * file.
 */
package prirelor.gmmp.ui.presenter;

class SmartUiRefresh implements Runnable {
    final SmartDataLoader loader;

    SmartUiRefresh(SmartDataLoader loader) { this.loader = loader; }

    @Override
    public void run() {
        this.loader.presenter.fragment.refresh();
    }
}
