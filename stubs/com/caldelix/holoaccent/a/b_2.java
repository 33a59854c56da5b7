/*
 * Stand-in for HoloAccent 1.1 (negusoft), com.negusoft.holoaccent.dialog.AccentAlertDialog.Builder,
 * under the short names the app's code uses (its obfuscated method names map to the builder's).
 */
package com.caldelix.holoaccent.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

import com.caldelix.holoaccent.DialogAccent;

/**
 * An AlertDialog builder whose dialog shows its title divider in the accent colour.
 */
public class b_2 extends AlertDialog.Builder {

    public b_2(Context context) {
        super(context);
    }

    /** setTitle */
    public b_2 a(CharSequence title) {
        setTitle(title);
        return this;
    }

    /** setTitle */
    public b_2 a(int titleId) {
        setTitle(titleId);
        return this;
    }

    /** setMessage */
    public b_2 b(CharSequence message) {
        setMessage(message);
        return this;
    }

    /** setMessage */
    public b_2 b(int messageId) {
        setMessage(messageId);
        return this;
    }

    /** setPositiveButton */
    public b_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
        setPositiveButton(text, listener);
        return this;
    }

    /** setPositiveButton */
    public b_2 a(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(textId, listener);
        return this;
    }

    /** setNegativeButton */
    public b_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
        setNegativeButton(text, listener);
        return this;
    }

    /** setNegativeButton */
    public b_2 b(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(textId, listener);
        return this;
    }

    /** setNeutralButton */
    public b_2 c(int textId, DialogInterface.OnClickListener listener) {
        setNeutralButton(textId, listener);
        return this;
    }

    /** setCancelable */
    public b_2 a(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /** setView */
    public b_2 a(View view) {
        setView(view);
        return this;
    }

    /** setAdapter */
    public b_2 a(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        setAdapter(adapter, listener);
        return this;
    }

    /** setMultiChoiceItems */
    public b_2 a(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        setMultiChoiceItems(items, checkedItems, listener);
        return this;
    }

    /** setSingleChoiceItems */
    public b_2 a(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        setSingleChoiceItems(itemsId, checkedItem, listener);
        return this;
    }

    /** setSingleChoiceItems */
    public b_2 a(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    /** setOnCancelListener */
    public b_2 a(DialogInterface.OnCancelListener listener) {
        setOnCancelListener(listener);
        return this;
    }

    /** create */
    public AlertDialog a() {
        AlertDialog dialog = create();
        dialog.setOnShowListener(new AccentShowListener(dialog));
        return dialog;
    }

    /** show */
    public AlertDialog b() {
        AlertDialog dialog = a();
        dialog.show();
        return dialog;
    }

    static class AccentShowListener implements DialogInterface.OnShowListener {
        final AlertDialog dialog;

        AccentShowListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onShow(DialogInterface d) {
            DialogAccent.apply(dialog);
        }
    }
}
