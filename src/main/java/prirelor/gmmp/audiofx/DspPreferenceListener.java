/*
 * Translates preference edits into DspController calls, reading and writing the owner's
 * package-private fields directly. Keys that choose the backend reload all preferences and switch
 * backend, falling back to the other backend and finally marking the DSP as failed. Band and
 * quality keys only raise a flag that rebuilds the DspManager equalizer once at the end, while
 * limiter, tempo, bass boost and virtualizer keys go straight to the live effect. Other keys are
 * ignored.
 */
package prirelor.gmmp.audiofx;

import android.content.SharedPreferences;

import prirelor.gmmp.util.Logger;

class DspPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final DspController owner;

    DspPreferenceListener(DspController owner) {
        this.owner = owner;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Android passes a null key when the preferences are cleared.
        if (key == null) {
            return;
        }

        // The external DSP switch only matters while EqualizerWrapper is active, since
        // loadPreferences lets it move the choice toward DspManager and never away.
        boolean modeChange = !owner.useNativeDsp && key.equals("audio_dsp_use_external_dsp");
        boolean quality = false;

        if (key.equals("audio_dsp_use_gmmp_eq") || modeChange || key.equals("audio_gmae_enabled")) {
            owner.loadPreferences();
            boolean fail = false;

            try {
                // force is false, so an unchanged choice keeps the existing backend and its
                // settings.
                owner.setDspMode(owner.useNativeDsp, false);
            } catch (Throwable e1) {
                fail = true;
            }

            if (fail) {
                try {
                    // On failure the other backend is tried with force, as in the DspController
                    // constructor.
                    owner.useNativeDsp = !owner.useNativeDsp;
                    owner.setDspMode(owner.useNativeDsp, true);
                } catch (Throwable e2) {
                    Logger.e("DspController", "DSP Failed to load", e2);
                    DspController.dspFailed = true;
                }
            }
        } else if (key.equals("audio_dsp_bands")) {
            // The band count is user-set only for DspManager; EqualizerWrapper keeps the device
            // count.
            if (owner.useNativeDsp) {
                int bandCount = Integer.parseInt(preferences.getString("audio_dsp_bands", "10"));

                if (owner.bandCount != bandCount) {
                    owner.bandCount = bandCount;
                    quality = true;
                    owner.setActivePreset("Default (Flat)");
                }
            }
        } else if (key.equals("audio_dsp_quality")) {
            if (owner.updateQuality(preferences)) {
                quality = true;
            }
        } else if (key.equals("audio_dsp_limiter_attack") || key.equals("audio_dsp_limiter_release")) {
            owner.setLimiterParams(
                    preferences.getInt("audio_dsp_limiter_attack", 0),
                    preferences.getInt("audio_dsp_limiter_release", 500));
        } else if (key.equals("audio_dsp_limiter_enabled")) {
            owner.setLimiterEnabled(preferences.getBoolean("audio_dsp_limiter_enabled", true));
        } else if (key.equals("audio_auto_pitch_correction") || key.equals("audio_playback_tempo")) {
            if (owner.useNativeDsp && owner.dspManager != null) {
                if (preferences.getBoolean("audio_auto_pitch_correction", false)) {
                    float tempo = (float) preferences.getInt("audio_playback_tempo", 100) / 100f;
                    owner.dspManager.setTempo(tempo);
                } else {
                    // Turning pitch correction off restores normal tempo 1.0 instead of leaving
                    // the last tempo in place.
                    owner.dspManager.setTempo(1);
                }
            }
        } else if (key.equals("audio_bass_boost")) {
            if (owner.effects != null) {
                owner.updateBassBoost(preferences);
            }
        } else if (key.equals("audio_bass_boost_strength")) {
            if (owner.effects != null) {
                owner.effects.setBassBoostStrength((short) preferences.getInt("audio_bass_boost_strength", 750));
            }
        } else if (key.equals("audio_virtualizer")) {
            if (owner.effects != null) {
                owner.updateVirtualizer(preferences);
            }
        }

        // A single rebuild uses the updated eqType, bandCount and qualityMode; the
        // EqualizerWrapper backend has no rebuild step.
        if (owner.useNativeDsp) {
            if (quality) {
                owner.setEqualizer(owner.eqType, owner.bandCount, 44100, 2, owner.qualityMode);
            }
        }
    }
}
