/*
 * Handles the Yes button of the single-playlist delete dialog. It deletes the playlist file from
 * storage if the file still exists, removes its library row by id, and then reloads the fragment's
 * playlist list.
 */
package prirelor.gmmp.ui.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StorageUtil;

import java.io.File;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final PlaylistsPresenter presenter;
    final File file;
    final long id;

    DeleteClickListener(PlaylistsPresenter playlistsPresenter, File file, long id) {
        presenter = playlistsPresenter;
        this.file = file;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // If the file is already gone, the storage step is skipped, but the stale library row is
        // still removed below.
        if (file.exists()) {
            Activity activity = presenter.getActivity();
            // A missing activity counts as a failed delete. The failure is logged and shown as a
            // toast, and the library row is still removed afterwards.
            if (activity == null || !StorageUtil.deleteFile(activity, file)) {
                String str = presenter.getString(R.string.failed_to_delete) + " " + file.getName();
                Logger.warn("PlaylistsPresenter", str);
                Toast.makeText(presenter.getActivity(), str, Toast.LENGTH_SHORT).show();
            }
        }

        MediaLibraryIngest mediaLibraryIngest = new MediaLibraryIngest(presenter.getActivity().getApplicationContext());
        mediaLibraryIngest.removePlaylistFile(id);
        mediaLibraryIngest.close();

        presenter.fragment.reloadPlaylists();
    }
}
