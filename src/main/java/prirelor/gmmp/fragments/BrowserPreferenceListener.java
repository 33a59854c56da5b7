/*
 * Forwards shared-preference changes to the browser fragment's presenter. It drops them while the
 * fragment has no root view, so nothing reaches the presenter between view teardown and
 * re-creation.
 */
package prirelor.gmmp.fragments;

import android.content.SharedPreferences;

class BrowserPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    final BrowserFragment browserFragment;

    BrowserPreferenceListener(BrowserFragment browserFragment)
    {
        this.browserFragment = browserFragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key)
    {
        if (browserFragment.rootView == null)
        {
            return;
        }

        browserFragment.presenter.onPreferenceChanged(sharedPreferences, key);
    }
}
