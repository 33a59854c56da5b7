/*
 * Keeps a HeadsetReceiver's cached settings in step with shared preferences. A change to one of
 * five keys reloads the matching field on the owner, and all other keys are ignored.
 */
package prirelor.gmmp.receivers;

import android.content.SharedPreferences;

class HeadsetPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
  final HeadsetReceiver owner;

  HeadsetPrefsListener(HeadsetReceiver owner)
  {
    this.owner = owner;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
  {
    switch (key)
    {
      case "gen_headset_plug_autoresume3":
        owner.loadAutoResumeTypes( prefs );
        break;
      case "gen_headset_plug_pauseplay_resume3":
        owner.loadPauseResumeTypes( prefs );
        break;
      case "gen_headset_plug_pauseplay3":
        owner.loadPausePlayTypes( prefs );
        break;
      case "gen_bluetooth_detect_only_a2dp":
        owner.detectOnlyA2dp = prefs.getBoolean("gen_bluetooth_detect_only_a2dp", false);
        break;
      case "gen_bluetooth_resume_delay":
        // The preference is stored in seconds and the field holds milliseconds: a stored 3 gives
        // 3000, and the fallback 1 gives 1000.
        owner.resumeDelayMs = (prefs.getInt("gen_bluetooth_resume_delay", 1) * 1000);
        break;
    }
  }
}
