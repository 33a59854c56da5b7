/*
 * Keeps MediaSessionManager.bluetoothControlsEnabled in step with its preference, defaulting to
 * true. handleMediaButton reads that flag before passing a media button to the session.
 */
package prirelor.gmmp.core;

import android.content.SharedPreferences;

class BluetoothPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
  final MediaSessionManager outer;

  BluetoothPrefListener(MediaSessionManager mediaSessionManager)
  {
    this.outer = mediaSessionManager;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    if (key.equals("gen_bluetooth_controls_enabled")) {
      outer.bluetoothControlsEnabled = sharedPreferences.getBoolean("gen_bluetooth_controls_enabled", true);
    }
  }
}
