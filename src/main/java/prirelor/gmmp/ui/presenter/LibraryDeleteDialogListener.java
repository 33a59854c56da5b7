/*
 * Dialog button handler that hands its captured items and name to the library presenter's
 * deleteList, whichever button index it is given.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;

import java.util.ArrayList;

class LibraryDeleteDialogListener implements DialogInterface.OnClickListener {
    final ArrayList items;
    final String name;
    final LibraryPresenter presenter;

    LibraryDeleteDialogListener(LibraryPresenter presenter, ArrayList items, String name) {
        this.presenter = presenter;
        this.items = items;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.presenter.deleteList(this.items, this.name);
    }
}
