/*
 * Applies shared preference changes to MainActivity as they happen, covering key overrides, a
 * restart for split mode, the orientation lock, a search refresh and full screen. Other keys go to
 * the UI controller or the options menu. Any exception is logged instead of being passed to the
 * caller.
 */
package prirelor.gmmp.activities;

import android.content.SharedPreferences;
import android.database.ContentObserver;

import prirelor.gmmp.loaders.SearchLoader;
import prirelor.gmmp.util.Logger;

class MainPreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
  final MainActivity activity;

  MainPreferenceChangeListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    try {
      // Only the first matching branch runs; a null key throws here and is caught and logged
      // below.
      if(key.equals("gen_button_override_volume")) {
        this.activity.overrideVolumeKeys = sharedPreferences.getBoolean("gen_button_override_volume", false);
      } else if(key.equals("gen_button_override_power")) {
        this.activity.overridePowerKey = sharedPreferences.getBoolean("gen_button_override_power", false);
      } else if(key.equals("ui_tablet_split_mode")) {
        this.activity.scheduleRestart();
      } else if(key.equals("ui_lock_orientation")) {
        // The stored string is parsed as an int, and a stored 4 is replaced by 2 before
        // setRequestedOrientation: "4" gives 2, "1" gives 1. Non-numeric text throws
        // NumberFormatException, which is logged.
        int orientation = Integer.parseInt(sharedPreferences.getString("ui_lock_orientation", "2"));
        if(orientation == 4) {
          orientation = 2;
        }

        this.activity.setRequestedOrientation(orientation);
      } else if(key.equals("search_categories_v2")) {
        this.activity.getContentResolver().notifyChange(SearchLoader.SEARCH_REFRESH_URI, (ContentObserver)null);
      } else if(key.equals("np_full_screen_enabled")) {
        this.activity.applyFullScreen();
      } else if(this.activity.uiController != null) {
        this.activity.uiController.onPreferenceChanged(sharedPreferences, key);
      } else if(key.equals("ui_tablet_split_mode_show_action")) {
        this.activity.invalidateOptionsMenu();
      }

    } catch (Exception e) {
      Logger.logException("MainActivity", e);
    }
  }
}
