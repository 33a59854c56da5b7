/*
 * On confirmation, asks the equalizer fragment to write a preset with the name and gain string
 * captured when the dialog was built.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;

class SavePresetListener implements DialogInterface.OnClickListener {
    final EqualizerFragment fragment;

    final String presetName;
    final String gain;

    SavePresetListener(EqualizerFragment equalizerFragment, String str, String str2) {
        this.fragment = equalizerFragment;
        this.presetName = str;
        this.gain = str2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.writePreset(this.presetName, this.gain);
    }
}
