/*
 * Stand-in for HoloAccent 1.1 (negusoft), com.negusoft.holoaccent.preference.DialogPreference,
 * under the short name the app's code uses.
 */
package com.caldelix.holoaccent.preference;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.caldelix.holoaccent.DialogAccent;

/**
 * A DialogPreference whose dialog shows its title divider in the accent colour.
 */
public abstract class a_2 extends android.preference.DialogPreference {

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        DialogAccent.apply(getDialog());
    }
}
