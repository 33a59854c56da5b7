/*
 * Stores the chosen row's value under the dialog's preference key and then closes the dialog.
 */
package prirelor.gmmp.views;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import prirelor.gmmp.util.PreferenceUtil;

class PreferenceClickListener implements DialogInterface.OnClickListener {
  final ListPreferenceDialog owner;
  final SharedPreferences prefs;
  final String key;
  final CharSequence[] entryValues;

  PreferenceClickListener(ListPreferenceDialog outer, SharedPreferences _prefs, String _key, CharSequence[] _entryValues) {
    owner = outer;
    prefs = _prefs;
    key = _key;
    entryValues = _entryValues;
  }

  public void onClick(DialogInterface dialog, int which) {
    // which is the index of the tapped row. It indexes entryValues directly because the dialog's
    // entries array is parallel to it.
    PreferenceUtil.putString(prefs, key, entryValues[which].toString());
    dialog.dismiss();
  }
}
