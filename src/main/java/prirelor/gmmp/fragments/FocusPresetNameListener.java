/*
 * Dialog click handler that moves input focus to the equalizer fragment's preset name field.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;

class FocusPresetNameListener implements DialogInterface.OnClickListener {

    final EqualizerFragment fragment;

    FocusPresetNameListener(EqualizerFragment equalizerFragment) {
        this.fragment = equalizerFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.m_PresetEditText.requestFocus();
    }
}
