/*
 * Runnable that backs up track statistics through TrackStatsBackup, using the fragment's activity
 * as it is when the task runs.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.data.backup.TrackStatsBackup;

class MediaLibraryLoadTask implements Runnable {

    private final PrefsFragment fragment;

    MediaLibraryLoadTask(PrefsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        TrackStatsBackup.backupTrackStats(fragment.getActivity());
    }

}
