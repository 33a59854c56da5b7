/*
 * Dialog click handler for the smart presenter that does nothing when pressed.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;

class SmartCancelListener implements DialogInterface.OnClickListener {
    final SmartPresenter presenter;

    SmartCancelListener(SmartPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
