/*
 * Deletes playlist files and removes each one from the media library, then posts a playlists
 * reload to the UI thread through runOnUiThread. The map pairs each playlist id (a Long key) with
 * its file path (a String value). If a file exists but cannot be deleted, the loop stops and the
 * failure is reported as a write error; any other exception is only logged. In every case the
 * library handle is closed and NotifyRefreshRunnable is queued.
 */
package prirelor.gmmp.ui.presenter;

import android.app.Activity;

import prirelor.gmmp.classic.R;

import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.errors.MessageException;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StorageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class DeletePlaylistsTask implements Runnable {
    final DeleteSelectedClickListener presenter;
    final HashMap filesToDelete;

    DeletePlaylistsTask(DeleteSelectedClickListener presenter, HashMap filesToDelete) {
        this.presenter = presenter;
        this.filesToDelete = filesToDelete;
    }

    @Override
    public void run() {
        Activity activity = this.presenter.presenter.getActivity();
        // With no activity the task does nothing, not even the refresh.
        if(activity != null) {
            MediaLibraryIngest libraryIngest = new MediaLibraryIngest(activity.getApplicationContext());
            try {
                for (Map.Entry next : (Set<Map.Entry>) this.filesToDelete.entrySet()) {
                    File file = new File((String) next.getValue());
                    if (file.exists()) {
                        if (!file.delete()) {
                            Logger.logError("PlaylistsPresenter",
                                    this.presenter.presenter.getString(R.string.failed_to_delete) + " " + file.getName());
                            // Throwing leaves the loop, so later entries are neither deleted nor
                            // removed from the library.
                            throw new MessageException(file.getAbsolutePath());
                        }
                    }
                    // A file that no longer exists is not an error, and its library entry is still
                    // removed.
                    libraryIngest.removePlaylistFile(((Long) next.getKey()).longValue());
                }
            } catch (MessageException e) {
                StorageUtil.reportWriteError(this.presenter.presenter.getActivity(), e);
            } catch (Exception e2) {
                Logger.logException("PlaylistsPresenter", e2);
            } finally {
                libraryIngest.close();
                activity.runOnUiThread(new NotifyRefreshRunnable(this));
            }

        }
    }
}
