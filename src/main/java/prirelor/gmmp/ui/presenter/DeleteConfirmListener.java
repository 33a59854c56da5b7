/*
 * Handles the positive button of the multi-select delete dialog. It passes the tracks and the
 * label captured when the dialog was built to SmartPresenter.deleteTracks.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;

import java.util.ArrayList;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final SmartPresenter presenter;
    final ArrayList items;
    final String label;

    DeleteConfirmListener(SmartPresenter smartPresenter, ArrayList list, String s) {
        presenter = smartPresenter;
        items = list;
        label = s;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Which button was pressed is ignored, because only the positive button gets this
        // listener.
        presenter.deleteTracks(items, label);
    }
}
