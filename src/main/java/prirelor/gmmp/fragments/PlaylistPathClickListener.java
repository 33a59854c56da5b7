package prirelor.gmmp.fragments;

import android.preference.Preference;

import prirelor.gmmp.util.DeviceUtils;

class PlaylistPathClickListener implements Preference.OnPreferenceClickListener {
    final PrefsFragment fragment;
    final String path;

    PlaylistPathClickListener(PrefsFragment prefsFragment, String str) {
        this.fragment = prefsFragment;
        this.path = str;
    }

    /**
     * Opens the store page of the package given at construction, not the preference value.
     * Returning true marks the click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        DeviceUtils.openMarketPage(this.fragment.getActivity(), this.path);
        return true;
    }
}
