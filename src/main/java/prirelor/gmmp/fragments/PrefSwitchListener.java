/*
 * Writes a switch's state to its boolean preference and shows the effects warning on every change
 * of the bass boost switch.
 */
package prirelor.gmmp.fragments;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.ViewUtil;

class PrefSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final boolean defaultValue;
    final EffectsFragment fragment;
    final String prefKey;

    PrefSwitchListener(EffectsFragment effectsFragment, String str, boolean z) {
        this.fragment = effectsFragment;
        this.prefKey = str;
        this.defaultValue = z;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.fragment.getActivity());
        // Writes only when the stored value, or the default, differs, so a switch set from the
        // stored value causes no second write.
        if (defaultSharedPreferences.getBoolean(this.prefKey, this.defaultValue) != z) {
            PreferenceUtil.putBoolean(defaultSharedPreferences, this.prefKey, z);
        }
        if (compoundButton == this.fragment.m_BassBoostSwitch) {
            ViewUtil.showEffectsWarning(this.fragment.getActivity());
        }
    }
}
