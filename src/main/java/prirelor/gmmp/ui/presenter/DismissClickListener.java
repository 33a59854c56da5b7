/*
 * Handles a dialog button click by doing nothing. Closing the dialog is left to the dialog itself.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final SearchPresenter presenter;

    DismissClickListener(SearchPresenter searchPresenter) {
        presenter = searchPresenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No action; closing the dialog is enough.
    }
}
