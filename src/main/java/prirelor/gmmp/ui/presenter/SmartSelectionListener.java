/*
 * Applies a sort choice from a list dialog: the option index plus one becomes the presenter's sort
 * mode, so the first option gives mode 1.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;

import prirelor.gmmp.util.Logger;

class SmartSelectionListener implements DialogInterface.OnClickListener {
    final SmartPresenter presenter;

    SmartSelectionListener(SmartPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.presenter.sortMode = which + 1;
        // Without an adapter the mode is still stored but nothing is resorted, and the dialog is
        // dismissed either way.
        if (this.presenter.playlistAdapter != null) {
            this.presenter.sortAdapter(this.presenter.playlistAdapter);
            this.presenter.playlistAdapter.notifyDataSetChanged();
        } else {
            Logger.error("SmartPresenter", "Adapter is null. This shouldnt be possible");
        }
        dialog.dismiss();
    }
}
