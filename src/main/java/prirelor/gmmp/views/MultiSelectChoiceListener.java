/*
 * Mirrors each checkbox toggle in MultiSelectDialog into its checked array at the clicked row,
 * which the save listener reads on OK.
 */
package prirelor.gmmp.views;

import android.content.DialogInterface;

class MultiSelectChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final MultiSelectDialog dialog;

    MultiSelectChoiceListener(MultiSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        this.dialog.checked[which] = isChecked;
    }
}
