/*
 * Stand-in for HoloAccent 1.1 (negusoft), com.negusoft.holoaccent.dialog.AccentDialogFragment
 * (its support-library form, as the app shows these fragments through the support
 * FragmentManager), under the short name the app's code uses.
 */
package com.caldelix.holoaccent.a;

import android.support.v4.app.DialogFragment;

import com.caldelix.holoaccent.DialogAccent;

/**
 * A DialogFragment whose dialog shows its title divider in the accent colour.
 */
public class e extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        DialogAccent.apply(getDialog());
    }
}
