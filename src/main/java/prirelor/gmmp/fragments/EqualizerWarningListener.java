/*
 * Preference listener that shows a themed warning dialog when a numeric preference is set above
 * zero, and accepts the change every time.
 */
package prirelor.gmmp.fragments;

import android.preference.Preference;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.ThemedDialog;

class EqualizerWarningListener implements Preference.OnPreferenceChangeListener {
    final PrefsFragment fragment;

    EqualizerWarningListener(PrefsFragment prefsFragment) {
        this.fragment = prefsFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value must be a String holding an integer, or parseInt throws. A value of "0" or
        // a negative one saves silently, while "1" or more shows the warning first.
        if (Integer.parseInt((String) newValue) > 0) {
            new ThemedDialog(this.fragment.getActivity()).setTitle(R.string.warning).setMessage(this.fragment.getString(R.string.eq_warning)).setPositiveButton(R.string.ok, null).show();
        }
        return true;
    }
}
