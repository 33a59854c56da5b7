/*
 * Listens for preference changes and asks the widget updater to refresh its widgets when the
 * shuffle or repeat mode changes, passing null instead of a song event.
 */
package prirelor.gmmp.widgets;

import android.content.SharedPreferences;

class PlaybackModeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final WidgetUpdater service;

    PlaybackModeListener(WidgetUpdater service) {
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Any other preference key falls through the switch and does nothing.
        switch (key) {
            case "gen_shuffle_mode":
            case "gen_repeat_mode":
                service.refreshWidgets(null);
            break;
        }
    }
}
