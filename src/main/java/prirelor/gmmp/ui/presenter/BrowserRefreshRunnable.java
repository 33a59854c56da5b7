/*
 * Removes the deleted file from the browser's current adapter on the UI thread, so the list
 * updates without reloading. Nothing happens when no adapter is set.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.adapters.BrowserListAdapter;

class BrowserRefreshRunnable implements Runnable {
    final BrowserDeleteRunnable deleter;

    BrowserRefreshRunnable(BrowserDeleteRunnable deleter) { this.deleter = deleter; }

    @Override
    public void run() {
        BrowserListAdapter adapter = this.deleter.holder.host.getCurrentAdapter();
        if (adapter != null) {
            adapter.removeFile(this.deleter.file);
        }
    }
}
