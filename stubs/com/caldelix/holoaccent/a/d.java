/*
 * Stand-in for HoloAccent 1.1 (negusoft), com.negusoft.holoaccent.dialog.AccentDatePickerDialog,
 * under the short name the app's code uses.
 */
package com.caldelix.holoaccent.a;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;

import com.caldelix.holoaccent.DialogAccent;

/**
 * A date picker dialog whose title divider shows in the accent colour.
 */
public class d extends DatePickerDialog {

    public d(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DialogAccent.apply(this);
    }
}
