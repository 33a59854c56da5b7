/*
 * Preference listener that asks the owning PrefsFragment to pick a background image when the new
 * value is "custom"; it accepts every change.
 */
package prirelor.gmmp.fragments;

import android.preference.Preference;

class CustomPresetListener implements Preference.OnPreferenceChangeListener {
    final PrefsFragment fragment;

    CustomPresetListener(PrefsFragment prefsFragment) {
        fragment = prefsFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ("custom".equals(newValue)) {
            this.fragment.pickBackgroundImage();
        }
        return true;
    }
}
