/*
 * Keeps the effects fragment's controls in step with shared preferences. When a known key changes,
 * the matching switch or value label is refreshed from the stored value. The DSP master flag
 * enables or disables the whole EQ control group and tints the balance button. Other keys are
 * ignored, and the limiter and DSP flags default to true while the other switches default to
 * false.
 */
package prirelor.gmmp.fragments;

import android.content.SharedPreferences;

import butterknife.ButterKnife;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.util.PreferenceUtil;

class EffectsPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final EffectsFragment fragment;

    EffectsPrefsListener(EffectsFragment effectsFragment) {
        this.fragment = effectsFragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        // Without a root view the control fields have nothing to show, so the change is dropped
        // here.
        if (this.fragment.rootView == null) {
            return;
        }
        switch (str) {
            case "audio_dsp_limiter_enabled":
                this.fragment.m_LimiterSwitch.setChecked(sharedPreferences.getBoolean(str, true));
                break;
            case "audio_auto_pitch_correction":
                this.fragment.m_PitchCorrectionSwitch.setChecked(sharedPreferences.getBoolean(str, false));
                break;
            case "audio_playback_tempo": {
                // Tempo is stored as a percentage, 100 by default, and shown as is: 125 becomes
                // "125%".
                int tempo = PreferenceUtil.getInt(this.fragment.getActivity(), "audio_playback_tempo", 100);
                this.fragment.m_TempoTextView.setText(String.format("%d%%", Integer.valueOf(tempo)));
                break;
            }
            case "audio_bass_boost":
                this.fragment.m_BassBoostSwitch.setChecked(sharedPreferences.getBoolean(str, false));
                break;
            case "audio_virtualizer": {
                // Strength is stored in tenths of a percent, so integer division gives the label:
                // 1000 shows "100%" and 55 shows "5%".
                int strength = PreferenceUtil.getInt(this.fragment.getActivity(), "audio_virtualizer", 0);
                this.fragment.m_VirtualizerTextView.setText(String.format("%d%%", Integer.valueOf(strength / 10)));
                break;
            }
            case "audio_force_mono":
                this.fragment.m_ForceMonoSwitch.setChecked(sharedPreferences.getBoolean(str, false));
                break;
            case "audio_dsp_enabled": {
                boolean z = sharedPreferences.getBoolean("audio_dsp_enabled", true);
                // enabledSetter is applied to every view in m_EQControls with the new flag.
                ButterKnife.apply(this.fragment.m_EQControls, EffectsFragment.enabledSetter, Boolean.valueOf(z));
                ThemeHelper.tintButton(this.fragment.m_BalanceButton, z);
                break;
            }
            default:
                break;
        }
    }
}
