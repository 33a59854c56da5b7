/*
 * Updates a preference's summary to match its new value and accepts every change.
 */
package prirelor.gmmp.fragments;

import android.preference.ListPreference;
import android.preference.Preference;

final class PreferenceSummaryListener implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            ListPreference listPref = (ListPreference) preference;
            int prefIndex = listPref.findIndexOfValue(stringValue);
            // A list preference shows the entry label for the value; a value that is not among its
            // values clears the summary to null. Other preferences show the value's toString text.
            preference.setSummary(prefIndex >= 0 ? listPref.getEntries()[prefIndex] : null);
        } else {
            preference.setSummary(stringValue);
        }
        return true;
    }
}
