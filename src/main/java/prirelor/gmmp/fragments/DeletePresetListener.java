/*
 * On confirmation, deletes the preset file at the stored path; only when the deletion succeeds and
 * the fragment has an equalizer controller does it reset the equalizer and finish the hosting
 * activity.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;

import java.io.File;

import prirelor.gmmp.audiofx.DspController;

class DeletePresetListener implements DialogInterface.OnClickListener {
    final EqualizerFragment fragment;
    final String path;

    DeletePresetListener(EqualizerFragment equalizerFragment, String str) {
        this.fragment = equalizerFragment;
        this.path = str;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        File file = new File(this.path);
        // A missing file, or one that fails to delete, ends here with nothing else changed.
        if (file.exists() && file.delete()) {
            DspController dspController = this.fragment.getEqualizer();
            if (dspController != null) {
                dspController.resetEq();
                this.fragment.getActivity().finish();
            }
        }
    }
}
