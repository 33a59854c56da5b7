/*
 * Shows a short "presets restored" toast each time the dialog it is attached to is dismissed,
 * whatever the cause of the dismissal.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import prirelor.gmmp.classic.R;

class PresetsRestoredListener implements DialogInterface.OnDismissListener {

    private final PrefsFragment fragment;

    PresetsRestoredListener(PrefsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.presets_restored), Toast.LENGTH_SHORT).show();
    }

}
