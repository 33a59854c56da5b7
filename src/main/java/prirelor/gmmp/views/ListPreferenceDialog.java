/*
 * Shows a single-choice dialog for one string preference. The stored value, or defaultValue when
 * it is unset, is looked up in the values array to pre-select its row. Choosing a row stores the
 * matching value through PreferenceClickListener. The entries and values arrays are parallel: the
 * label at each index pairs with the value at the same index.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import prirelor.gmmp.theme.ThemedDialog;

public class ListPreferenceDialog {
  ThemedDialog dialog;

  public ListPreferenceDialog(Context context, String key, String defaultValue, int titleRes, int entriesRes, int valuesRes) {
    CharSequence[] entries = context.getResources().getTextArray(entriesRes);
    CharSequence[] values = context.getResources().getTextArray(valuesRes);

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    int index = indexOfValue(prefs.getString(key, defaultValue), values);

    dialog = new ThemedDialog(context);
    dialog.setTitle(titleRes);
    dialog.setSingleChoiceItems(entries, index, new PreferenceClickListener(this, prefs, key, values));
  }

  /**
   * Scans from the end, so with duplicate values the last match wins. A null value, a null array
   * or no match gives -1.
   */
  public int indexOfValue(String value, CharSequence[] entryValues) {
    if (value != null && entryValues != null) {
      for (int i = entryValues.length - 1; i >= 0; i--) {
        if (entryValues[i].equals(value)) {
          return i;
        }
      }
    }

    return -1;
  }

  public void show() {
    // The field is cleared after showing, so show can be called only once per instance.
    dialog.show();
    dialog = null;
  }
}
