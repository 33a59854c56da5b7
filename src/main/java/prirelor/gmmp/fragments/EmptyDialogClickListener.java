/*
 * Dialog click listener that does nothing on any click and never reads the fragment it is given.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final PrefsFragment fragment;

    EmptyDialogClickListener(PrefsFragment prefsFragment) {
        this.fragment = prefsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
