/*
 * Writes the dialog's checked rows back to the preference when OK is pressed.
 */
package prirelor.gmmp.views;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import prirelor.gmmp.util.PreferenceUtil;

class MultiSelectSaveListener implements DialogInterface.OnClickListener {
    final MultiSelectDialog dialog;
    final CharSequence[] sequences;
    final SharedPreferences preferences;
    final String key;

    MultiSelectSaveListener(MultiSelectDialog dialog, CharSequence[] sequences,
            SharedPreferences preferences, String key) {
        this.dialog = dialog;
        this.sequences = sequences;
        this.preferences = preferences;
        this.key = key;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        StringBuilder b = new StringBuilder();

        // Values are joined in array order, each followed by a comma. Rows 0 and 2 of x, y, z give
        // "x,z,", and no checked rows give "", which splitValues reads back as nothing selected.
        for (int i = 0; i < sequences.length; i++) {
            if (dialog.checked[i]) {
                b.append(sequences[i]);
                b.append(",");
            }
        }

        PreferenceUtil.putString(preferences, key, b.toString());
    }
}
