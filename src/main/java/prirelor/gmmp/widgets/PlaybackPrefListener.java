/*
 * Forwards preference changes to a WidgetUpdateService, which redraws every widget when a watched
 * key changes.
 */
package prirelor.gmmp.widgets;

import android.content.SharedPreferences;

class PlaybackPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final WidgetUpdateService service;

    PlaybackPrefListener(WidgetUpdateService service) {
        this.service = service;
    }

    // Refreshes the widgets when the shuffle or repeat mode changes
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A hash match is confirmed with equals; any other key returns without a redraw.
        switch(key.hashCode()) {
            case -97090728:
                if (key.equals("gen_repeat_mode")) {
                    break;
                }
                return;
            case -698852424:
                if (key.equals("gen_shuffle_mode")) {
                    break;
                }
                return;
            default:
                return;
        }
        // A null track makes refreshWidgets use SongEvent's current song.
        service.refreshWidgets(null);
    }
}
