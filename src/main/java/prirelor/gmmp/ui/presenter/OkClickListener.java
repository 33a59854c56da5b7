/*
 * Listener for the OK button of the overwrite-error dialog; it stores the presenter, and its
 * onClick takes no action.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    final PlaylistsPresenter presenter;

    OkClickListener(PlaylistsPresenter playlistsPresenter) {
        presenter = playlistsPresenter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
