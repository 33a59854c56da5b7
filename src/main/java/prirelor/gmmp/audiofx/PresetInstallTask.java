/*
 * Background job started by DspController.installPresets: installs the prebuilt presets without
 * overwriting existing files, and sets "audio_dsp_presets_installed2" only when every preset
 * succeeded, so a failed run is retried the next time installPresets runs.
 */
package prirelor.gmmp.audiofx;

import android.content.SharedPreferences;

import prirelor.gmmp.util.PreferenceUtil;

class PresetInstallTask implements Runnable {
    final DspController owner;
    final SharedPreferences preferences;

    PresetInstallTask(DspController owner, SharedPreferences preferences) {
        this.owner = owner;
        this.preferences = preferences;
    }

    @Override
    public void run() {
        if (owner.installPrebuiltPresets(false)) {
            PreferenceUtil.putBoolean(preferences, "audio_dsp_presets_installed2", true);
        }
    }
}
