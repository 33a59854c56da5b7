/*
 * Records each checkbox toggle of the preference's list dialog into its selected array at the
 * clicked row index, so the array must cover every row.
 */
package prirelor.gmmp.views;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final MultiSelectListPreference preference;

    MultiChoiceListener(MultiSelectListPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        preference.selected[which] = isChecked;
    }
}
