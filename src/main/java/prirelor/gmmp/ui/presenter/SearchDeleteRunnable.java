/*
 * Runs on a worker thread: it deletes the tracks through ActionHelper and hands the outcome to the
 * UI thread as a SearchDeleteResult. On success it may prune the library with MediaLibraryIngest
 * before the results are refreshed. On failure it checks write access to decide between the
 * storage warning and a logged message that includes name.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.ActionHelper;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StorageUtil;

import java.util.ArrayList;

/**
 * Background delete of the tracks selected in the search results, as the library's delete does:
 * on success the library is optionally pruned and the search runs again; a failure is reported.
 */
class SearchDeleteRunnable implements Runnable {
    final SearchPresenter presenter;
    final ArrayList tracks;
    final String name;

    SearchDeleteRunnable(SearchPresenter presenter, ArrayList tracks, String name) {
        this.presenter = presenter;
        this.tracks = tracks;
        this.name = name;
    }

    @Override
    public void run() {
        if (ActionHelper.deleteTracks(presenter.getMusicService(), tracks)) {
            // Pruning is on unless the "browser_clean_after_delete" preference is false.
            if (PreferenceUtil.getBoolean(presenter.getActivity(), "browser_clean_after_delete", true)) {
                // The ingest is closed as soon as removeMissingTracks returns.
                MediaLibraryIngest ingest = new MediaLibraryIngest(presenter.getActivity().getApplicationContext());
                ingest.removeMissingTracks();
                ingest.close();
            }
            // The refresh is posted only after pruning has finished.
            presenter.getActivity().runOnUiThread(new SearchDeleteResult(presenter, null));
        } else if (!StorageUtil.hasWriteAccessToAll(presenter.getActivity(), tracks)) {
            StorageUtil.showSdcardWarning(presenter.getActivity());
        } else {
            // The message is the failed_to_delete string, then ": " and name. It is both logged
            // and posted for the toast.
            String errorMessage = presenter.getString(R.string.failed_to_delete) + ": " + name;
            Logger.error("SearchPresenter", errorMessage);
            presenter.getActivity().runOnUiThread(new SearchDeleteResult(presenter, errorMessage));
        }
    }
}
