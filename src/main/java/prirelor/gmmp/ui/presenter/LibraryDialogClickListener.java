/*
 * Dialog click listener that holds a reference to the library presenter; its onClick does nothing,
 * whichever button was pressed.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;

class LibraryDialogClickListener implements DialogInterface.OnClickListener {
    final LibraryPresenter presenter;

    LibraryDialogClickListener(LibraryPresenter libraryPresenter) {
        presenter = libraryPresenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
