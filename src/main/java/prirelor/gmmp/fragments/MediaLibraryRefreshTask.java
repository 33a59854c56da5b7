/*
 * Runnable that restores track statistics through TrackStatsBackup, using the activity the
 * fragment has at the moment the task runs.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.data.backup.TrackStatsBackup;

class MediaLibraryRefreshTask implements Runnable {

    private final PrefsFragment fragment;

    MediaLibraryRefreshTask(PrefsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        TrackStatsBackup.restoreTrackStats(fragment.getActivity());
    }

}
