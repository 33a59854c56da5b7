/*
 * Keeps PhoneCallListener's resumeOnCallEnd in step with the stored preference, rereading that one
 * key on each change and defaulting to false.
 */
package prirelor.gmmp.core;

import android.content.SharedPreferences;

class PhoneCallPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final PhoneCallListener owner;

    PhoneCallPrefListener(PhoneCallListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
        if (key.equals("gen_resume_playback_callend2")) {
            owner.resumeOnCallEnd = prefs.getBoolean("gen_resume_playback_callend2", false);
        }
    }
}
