/*
 * Shows a multi-choice dialog over a comma-separated string preference. Labels come from the
 * entries array and stored values from the values array, matched by index. The current preference
 * value is split and checks the matching rows. Toggles go into checked through
 * MultiSelectChoiceListener; only OK writes them back, through MultiSelectSaveListener, and Cancel
 * discards them.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.ThemedDialog;

public class MultiSelectDialog {
    boolean[] checked;
    ThemedDialog builder;

    public MultiSelectDialog(
            Context context,
            String key,
            String defValue,
            int title,
            int entries,
            int values
    ) {
        CharSequence[] items = context.getResources().getTextArray(entries);
        CharSequence[] itemValues = context.getResources().getTextArray(values);

        // Sized by the values array, so the labels array is expected to have the same length.
        checked = new boolean[itemValues.length];

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        selectItems(itemValues, preferences.getString(key, defValue));

        builder = new ThemedDialog(context);
        builder.setTitle(title);
        builder.setMultiChoiceItems(items, checked,
                new MultiSelectChoiceListener(this));
        builder.setPositiveButton(R.string.ok,
                new MultiSelectSaveListener(this, itemValues, preferences, key));
        builder.setNegativeButton(R.string.cancel, null);
    }

    /**
     * Each stored value is trimmed and checks the first row with an equal value; values that match
     * no row are skipped.
     */
    private void selectItems(CharSequence[] eqValues, String currentValue) {
        String[] values = splitValues(currentValue);

        if (values != null) {
            for (String value : values) {
                value = value.trim();
                for (int j = 0; j < eqValues.length; ++j) {
                    if (eqValues[j].equals(value)) {
                        checked[j] = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * "" yields null, so nothing is checked. "a,b," yields a and b because String.split drops
     * trailing empty strings, which matches the trailing comma the save listener writes.
     */
    public static String[] splitValues(CharSequence val) {
        if (val.equals("")) {
            return null;
        }

        return ((String) val).split(",");
    }

    /**
     * The builder is dropped after showing, so each instance can be shown only once.
     */
    public void showDialog() {
        builder.show();
        builder = null;
    }
}
