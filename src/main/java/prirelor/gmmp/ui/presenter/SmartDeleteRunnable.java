/*
 * Deletes a list of tracks through the music service and reports the outcome. On success it may
 * prune missing tracks from the library, then refreshes the fragment on the UI thread. On failure
 * it shows a storage warning, or logs and toasts an error.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.ActionHelper;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StorageUtil;

import java.util.ArrayList;

class SmartDeleteRunnable implements Runnable {
    final ArrayList items;
    final String name;
    final SmartPresenter presenter;

    SmartDeleteRunnable(SmartPresenter presenter, ArrayList items, String name) {
        this.presenter = presenter;
        this.items = items;
        this.name = name;
    }

    @Override
    public void run() {
        if (ActionHelper.deleteTracks(this.presenter.getMusicService(), this.items)) {
            // The prune step is on unless browser_clean_after_delete is false, and the ingest is
            // closed as soon as it finishes.
            if (PreferenceUtil.getBoolean(this.presenter.getActivity(), "browser_clean_after_delete", true)) {
                MediaLibraryIngest ingest = new MediaLibraryIngest(this.presenter.getActivity().getApplicationContext());
                ingest.removeMissingTracks();
                ingest.close();
            }
            this.presenter.getActivity().runOnUiThread(new SmartDeleteRefreshRunnable(this));
        } else if (!StorageUtil.hasWriteAccessToAll(this.presenter.getActivity(), this.items)) {
            StorageUtil.showSdcardWarning(this.presenter.getActivity());
        } else {
            String message = this.presenter.getString(R.string.failed_to_delete) + ": " + this.name;
            Logger.error("SmartPresenter", message);
            this.presenter.getActivity().runOnUiThread(new SmartDeleteErrorToast(this, message));
        }
    }
}
