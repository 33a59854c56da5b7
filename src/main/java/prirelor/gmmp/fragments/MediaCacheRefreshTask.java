/*
 * Runnable that imports preferences through PreferencesBackup into the fragment's activity, for
 * whoever schedules it.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.data.backup.PreferencesBackup;

class MediaCacheRefreshTask implements Runnable {

    private final PrefsFragment fragment;

    MediaCacheRefreshTask(PrefsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The activity is looked up when the task runs, not when it is built.
        PreferencesBackup.importPreferences(fragment.getActivity());
    }

}
