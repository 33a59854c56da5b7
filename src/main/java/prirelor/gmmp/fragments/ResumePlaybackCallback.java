/*
 * Receives the result of the phone-state check that PrefsChangeListener starts when call-end
 * resume is switched on, and unchecks that preference when the result is false.
 */
package prirelor.gmmp.fragments;

import android.preference.CheckBoxPreference;

import io.reactivex.functions.Consumer;

class ResumePlaybackCallback implements Consumer<Object> {

    private final PrefsChangeListener listener;

    ResumePlaybackCallback(PrefsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(Object result) {
        // The result must be a Boolean; null fails on unboxing.
        uncheckResumePlayback((Boolean)result);
    }

    public void uncheckResumePlayback(Boolean result) {
        if(!result) {
            CheckBoxPreference checkbox = (CheckBoxPreference) listener.fragment.findPreference("gen_resume_playback_callend2");
            // The preference may not be found on the fragment's current screen, so null is
            // skipped.
            if(checkbox != null)
                checkbox.setChecked(false);
        }
    }
}
