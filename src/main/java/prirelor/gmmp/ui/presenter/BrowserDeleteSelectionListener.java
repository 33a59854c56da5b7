/*
 * Keeps the presenter and the selected files until the dialog button is pressed, then hands the
 * list to BrowserPresenter.deleteFiles.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;

/**
 * Confirm button of the browser's multi-select delete dialog.
 */
class BrowserDeleteSelectionListener implements DialogInterface.OnClickListener {
    final BrowserPresenter presenter;
    final ArrayList<File> files;

    BrowserDeleteSelectionListener(BrowserPresenter presenter, ArrayList<File> files) {
        this.presenter = presenter;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked. The same list object is passed on, so any change made
        // to it before the click is seen.
        presenter.deleteFiles(files);
    }
}
