/*
 * Dialog button handler that passes its captured track list and display name to the smart
 * presenter's deleteTracks, ignoring which button index was pressed.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;

import java.util.ArrayList;

class SmartDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ArrayList items;
    final String name;
    final SmartPresenter presenter;

    SmartDeleteConfirmListener(SmartPresenter presenter, ArrayList items, String name) {
        this.presenter = presenter;
        this.items = items;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.presenter.deleteTracks(this.items, this.name);
    }
}
