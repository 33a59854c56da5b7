/*
 * Keeps MediaControlView in step with preference changes. Layout keys rebuild the views, the
 * time-display key updates the mode, and the shuffle and repeat keys refresh their buttons. Any
 * exception, such as a non-numeric time mode, is logged instead of thrown.
 */
package prirelor.gmmp.views;

import android.content.SharedPreferences;

import prirelor.gmmp.util.Logger;

class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final MediaControlView view;

    PrefChangeListener(MediaControlView view) {
        this.view = view;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        try {
            switch (key) {
            case "np_media_controls_seek_buttons":
            case "np_media_controls_hide_shuffle_repeat":
                // Both keys share one check against the view's cached flags, so a rebuild happens
                // only when either stored value differs from its cached one.
                if ((preferences.getBoolean("np_media_controls_seek_buttons", false) !=
                        view.seekButtonsEnabled) ||
                        (preferences.getBoolean("np_media_controls_hide_shuffle_repeat",
                                false) != view.hideShuffleRepeat)
                        ) {
                    // The rebuild runs only when the view has a handler, and teardown must come
                    // before setupViews.
                    if (view.handler != null) {
                        view.tearDown();
                        view.setupViews();
                    }
                }

                break;

            case "np_show_time_remaining2":
                // Stored as a string, so a value that doesn't parse throws and is logged by the
                // catch below.
                view.timeDisplayMode =
                        Integer.parseInt(preferences.getString("np_show_time_remaining2", "0"));
                break;

            case "gen_shuffle_mode":
                view.updateShuffleButton();
                break;
            case "gen_repeat_mode":
                view.updateRepeatButton();
                break;
            default:
                break;
            }
        } catch (Exception e) {
            Logger.log("MediaControlView", e);
        }
    }
}
