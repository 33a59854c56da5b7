/*
 * Shows the delete failure message prepared by BrowserDeleteRunnable as a short toast, using the
 * activity reached through that runnable's holder.
 */
package prirelor.gmmp.ui.presenter;

import android.widget.Toast;

class BrowserErrorToast implements Runnable {
    final String message;
    final BrowserDeleteRunnable deleter;

    BrowserErrorToast(BrowserDeleteRunnable deleter, String message) {
        this.deleter = deleter;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(this.deleter.holder.host.getActivity(), this.message, Toast.LENGTH_SHORT).show();
    }
}
