/*
 * Dialog button handler that passes the captured track list and display name to the library
 * presenter's deleteList. The clicked button index is ignored.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;

import java.util.ArrayList;

class LibraryDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ArrayList items;
    final String name;
    final LibraryPresenter presenter;

    LibraryDeleteConfirmListener(LibraryPresenter presenter, ArrayList items, String name) {
        this.presenter = presenter;
        this.items = items;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.presenter.deleteList(this.items, this.name);
    }
}
