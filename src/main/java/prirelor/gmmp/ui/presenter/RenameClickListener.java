/*
 * Renames a playlist file to the name typed in the dialog, keeping its extension and avoiding
 * names that already exist. It then replaces the playlist's library row inside one ingest
 * transaction and reloads the list.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;
import android.widget.EditText;

import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StringUtil;

import java.io.File;

class RenameClickListener implements DialogInterface.OnClickListener {
    final PlaylistsPresenter presenter;
    final EditText input;
    final File file;
    final long id;

    RenameClickListener(PlaylistsPresenter playlistsPresenter, EditText editText, File file, long id) {
        presenter = playlistsPresenter;
        input = editText;
        this.file = file;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String name = input.getText().toString();
        // An empty name leaves both the file and the library unchanged.
        if (!"".equals(name)) {
            String fileExtension = StringUtil.getFileExtension(file.getName());
            File target = new File(file.getParent(), name + "." + fileExtension);
            // The counter starts at 0: if "Mix.m3u" exists, "Mix0.m3u" is tried next, then
            // "Mix1.m3u". Typing the file's current name therefore also gets a counter, because
            // that file exists.
            int suffix = 0;
            // Append a counter until the name is free
            while (target.exists()) {
                target = new File(file.getParent(), name + suffix + "." + fileExtension);
                suffix++;
            }
            if (file.renameTo(target)) {
                String absolutePath = target.getAbsolutePath();
                MediaLibraryIngest mediaLibraryIngest = new MediaLibraryIngest(presenter.getActivity().getApplicationContext());

                try {
                    mediaLibraryIngest.beginTransaction();
                    // Because the path changes, the old row is removed by id and a new row is
                    // added with the new absolute path; the stored name is the typed text without
                    // its extension.
                    mediaLibraryIngest.removePlaylistFile(id);
                    mediaLibraryIngest.addPlaylistFile(absolutePath, name);
                    mediaLibraryIngest.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.logException("PlaylistsPresenter", e);
                } finally {
                    // This runs in finally, so the transaction is ended and the ingest is closed
                    // even when a step above throws.
                    mediaLibraryIngest.endTransaction();
                    mediaLibraryIngest.close();
                }

                presenter.fragment.reloadPlaylists();
            } else {
                Logger.warn("PlaylistsPresenter", "Playlist rename failed");
            }
        }
    }
}
