/*
 * Shows the smart playlist delete failure message as a short toast on the activity of the
 * presenter held by SmartDeleteRunnable.
 */
package prirelor.gmmp.ui.presenter;

import android.widget.Toast;

class SmartDeleteErrorToast implements Runnable {
    final String message;
    final SmartDeleteRunnable deleter;

    SmartDeleteErrorToast(SmartDeleteRunnable deleter, String message) {
        this.deleter = deleter;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(this.deleter.presenter.getActivity(), this.message, Toast.LENGTH_SHORT).show();
    }
}
