/*
 * Runnable that exports preferences through PreferencesBackup from the fragment's activity,
 * looking the activity up only when the task runs.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.data.backup.PreferencesBackup;

class MediaCacheUpdateTask implements Runnable {

    private final PrefsFragment fragment;

    MediaCacheUpdateTask(PrefsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        PreferencesBackup.exportPreferences(fragment.getActivity());
    }

}
