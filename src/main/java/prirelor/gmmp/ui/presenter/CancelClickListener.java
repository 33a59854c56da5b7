/*
 * Button handler for the overwrite confirmation dialog's No button; it keeps the presenter, but
 * its onClick takes no action.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final PlaylistsPresenter presenter;

    CancelClickListener(PlaylistsPresenter playlistsPresenter) {
        presenter = playlistsPresenter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
