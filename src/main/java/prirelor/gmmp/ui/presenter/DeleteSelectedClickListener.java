/*
 * Confirms a multi-playlist delete. It turns the checked list positions into a map from library id
 * to playlist file path, then hands that map to DeletePlaylistsTask, which runs behind a
 * "deleting" progress dialog.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;
import android.database.Cursor;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.views.ProgressTaskDialog;

import java.util.HashMap;

class DeleteSelectedClickListener implements DialogInterface.OnClickListener {
    final PlaylistsPresenter presenter;
    final int[] indices;

    DeleteSelectedClickListener(PlaylistsPresenter playlistsPresenter, int[] iArr) {
        presenter = playlistsPresenter;
        indices = iArr;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        HashMap hashMap = new HashMap<>();
        // The adapter's item is the shared cursor itself, so it is fetched once and moved to each
        // checked position in turn.
        Cursor cursor = (Cursor) presenter.fragment.getListAdapter().getItem(0);
        for (int position : indices) {
            cursor.moveToPosition(position);
            String string = cursor.getString(cursor.getColumnIndex("playlist_file_uri"));
            // The map is keyed by _id, so a position listed twice produces only one entry.
            hashMap.put(cursor.getLong(cursor.getColumnIndex("_id")), string);
        }

        DeletePlaylistsTask deletePlaylistsTask = new DeletePlaylistsTask(this, hashMap);
        ProgressTaskDialog progressTaskDialog = new ProgressTaskDialog(presenter.getActivity(), deletePlaylistsTask);
        progressTaskDialog.setMessage(presenter.getString(R.string.deleting));
        progressTaskDialog.startTask();
    }

}
