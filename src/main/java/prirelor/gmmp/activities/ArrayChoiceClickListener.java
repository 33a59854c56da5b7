/*
 * Handles a pick in a list dialog by storing the tapped item's position into one slot of the
 * activity's button order, then redrawing the button icons and closing the dialog.
 */
package prirelor.gmmp.activities;

import android.content.DialogInterface;

class ArrayChoiceClickListener implements DialogInterface.OnClickListener {
    final WidgetSetupActivity activity;
    /**
     * Slot of buttonOrder that this listener overwrites.
     */
    final int index;

    ArrayChoiceClickListener(WidgetSetupActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.buttonOrder[this.index] = which;
        this.activity.updateButtonIcons();
        dialog.dismiss();
    }
}
