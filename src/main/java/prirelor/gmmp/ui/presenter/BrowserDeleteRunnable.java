/*
 * Deletes one file or folder chosen in the file browser and reports the outcome. On success it may
 * prune missing tracks from the library, then drops the file from the visible list on the UI
 * thread. On failure it shows either a storage warning or an error toast.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.ActionHelper;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StorageUtil;

import java.io.File;

class BrowserDeleteRunnable implements Runnable {
    final File file;
    final FileDeleteCallback holder;

    BrowserDeleteRunnable(FileDeleteCallback holder, File file) {
        this.holder = holder;
        this.file = file;
    }

    @Override
    public void run() {
        // A file that no longer exists is skipped with no feedback.
        if (this.file.exists()) {
            if (ActionHelper.deleteFileOrFolder(this.holder.host.getMusicService(), this.file)) {
                // Pruning is on unless the browser_clean_after_delete preference is set to false,
                // and the ingest is closed right after it runs.
                if (PreferenceUtil.getBoolean(this.holder.host.getActivity(), "browser_clean_after_delete", true)) {
                    MediaLibraryIngest ingest = new MediaLibraryIngest(this.holder.host.getActivity().getApplicationContext());
                    ingest.removeMissingTracks();
                    ingest.close();
                }
                this.holder.host.getActivity().runOnUiThread(new BrowserRefreshRunnable(this));
            } else if (!StorageUtil.hasWriteAccess(this.holder.host.getActivity(), this.file)) {
                StorageUtil.showSdcardWarning(this.holder.host.getActivity());
            } else {
                String message = this.holder.host.getString(R.string.failed_to_delete) + " " + this.file.getName();
                Logger.error("BrowserPresenter", message);
                this.holder.host.getActivity().runOnUiThread(new BrowserErrorToast(this, message));
            }
        }
    }
}
