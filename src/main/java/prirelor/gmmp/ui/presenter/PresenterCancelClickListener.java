/*
 * Click handler for a browser presenter dialog button that takes no action of its own.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;

class PresenterCancelClickListener implements DialogInterface.OnClickListener {
    final BrowserPresenter presenter;

    PresenterCancelClickListener(BrowserPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
