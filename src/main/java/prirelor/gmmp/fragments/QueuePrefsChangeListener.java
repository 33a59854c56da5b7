/*
 * Reloads the queue when one of three display preferences changes, but only once the fragment has
 * a root view.
 */
package prirelor.gmmp.fragments;

import android.content.SharedPreferences;

class QueuePrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final QueueFragment fragment;

    QueuePrefsChangeListener(QueueFragment fragment) {
        this.fragment = fragment;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Before the view exists there is nothing to reload, so every change is ignored.
        if(fragment.rootView == null)
            return;

        if(key.equals("playlist_wrap_trackname") ||
            key.equals("playlist_filename_only") ||
            key.equals("queue_show_summary_bar")) {
            fragment.requestLoad();
        }
    }

}
