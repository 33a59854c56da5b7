/*
 * Deletes a file or folder through the music service, then optionally prunes library entries whose
 * files are gone. It runs inside the progress dialog set up by DeleteFileCallback and reaches the
 * fragment's activity through that callback.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.core.ActionHelper;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StorageUtil;

import java.io.File;

class DeleteFileTask implements Runnable {
    final File file;
    final MusicService service;
    final DeleteFileCallback callback;

    DeleteFileTask(DeleteFileCallback deleteFileCallback, File file, MusicService musicService) {
        this.callback = deleteFileCallback;
        this.file = file;
        this.service = musicService;
    }

    @Override // java.lang.Runnable
    public void run() {
        // A file that is already gone needs no work and also skips the library cleanup.
        if (!this.file.exists()) {
            return;
        }
        if (!ActionHelper.deleteFileOrFolder(this.service, this.file)) {
            // A failed delete shows a storage warning when write access is missing and is
            // otherwise only logged; either way the cleanup is skipped.
            if (!StorageUtil.hasWriteAccess(this.callback.fragment.getActivity(), this.file)) {
                StorageUtil.showSdcardWarning(this.callback.fragment.getActivity());
                return;
            } else {
                Logger.e("NowPlayingFragment", String.format("Error deleting file %s", this.file.getAbsolutePath()));
                return;
            }
        }
        // The cleanup preference defaults to true when unset.
        if (PreferenceUtil.getBoolean(this.callback.fragment.getActivity(), "browser_clean_after_delete", true)) {
            MediaLibraryIngest mediaLibraryIngest = new MediaLibraryIngest(this.callback.fragment.getActivity().getApplicationContext());
            mediaLibraryIngest.removeMissingTracks();
            mediaLibraryIngest.close();
        }
    }
}
