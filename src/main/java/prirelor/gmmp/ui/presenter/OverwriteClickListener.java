/*
 * Handles the Yes button of the overwrite confirmation dialog by asking the presenter to write the
 * current play queue into the chosen playlist file.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;

import java.io.File;

class OverwriteClickListener implements DialogInterface.OnClickListener {
    final PlaylistsPresenter presenter;
    final File file;

    OverwriteClickListener(PlaylistsPresenter playlistsPresenter, File file) {
        presenter = playlistsPresenter;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        presenter.overwritePlaylist(file);
    }

}
