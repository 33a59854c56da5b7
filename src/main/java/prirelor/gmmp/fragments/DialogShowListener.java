/*
 * Applies the fragment's dialog toolbar once a dialog is shown, using the dialog and title stored
 * at construction instead of the interface passed to the callback.
 */
package prirelor.gmmp.fragments;

import android.app.Dialog;
import android.content.DialogInterface;

class DialogShowListener implements DialogInterface.OnShowListener {

    private final PrefsFragment fragment;
    private final Dialog dialog;
    private final CharSequence title;

    DialogShowListener(PrefsFragment fragment, Dialog dialog, CharSequence title) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.title = title;
    }

    public void onShow(DialogInterface dialog) {
        fragment.applyDialogToolbar(fragment.getActivity(), this.dialog, title);
    }

}
