/*
 * Click handler for an equalizer dialog button that does nothing itself, so the dialog's own
 * button handling is all that happens.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final EqualizerFragment fragment;

    CancelDialogListener(EqualizerFragment equalizerFragment) {
        this.fragment = equalizerFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
