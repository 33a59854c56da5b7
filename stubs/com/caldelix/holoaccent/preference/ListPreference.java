/*
 * Stand-in for HoloAccent 1.1 (negusoft), com.negusoft.holoaccent.preference.ListPreference.
 */
package com.caldelix.holoaccent.preference;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.caldelix.holoaccent.DialogAccent;

/**
 * A ListPreference whose dialog shows its title divider in the accent colour.
 */
public class ListPreference extends android.preference.ListPreference {

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        DialogAccent.apply(getDialog());
    }
}
