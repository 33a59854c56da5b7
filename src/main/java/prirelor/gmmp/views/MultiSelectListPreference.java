/*
 * A list preference whose dialog lets several entries be checked and whose value is the checked
 * entry values joined by commas, such as "a,c". The selected array runs parallel to the entries:
 * it is refilled from the stored value each time the dialog is prepared and read back in
 * onDialogClosed to build the new value.
 */
package prirelor.gmmp.views;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import com.caldelix.holoaccent.preference.ListPreference;

import prirelor.gmmp.util.StringUtil;

import java.util.Arrays;
import java.util.HashSet;

public class MultiSelectListPreference extends ListPreference {
    boolean[] selected;

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.selected = new boolean[getEntries().length];
    }

    /**
     * Splits on commas and parses each piece with Integer.valueOf without trimming, so a piece
     * that is not an integer throws; duplicates collapse, and a null split gives an empty set.
     */
    public static HashSet parseValues(CharSequence chars) {
        HashSet hashSet = new HashSet();
        String[] splitString = StringUtil.splitString(chars, ",");
        if (splitString != null) {
            for (String value : splitString) {
                Integer number = Integer.valueOf(value);
                if (!hashSet.contains(number)) {
                    hashSet.add(number);
                }
            }
        }
        return hashSet;
    }

    @Override
    public void setEntries(CharSequence[] entries) {
        super.setEntries(entries);
        // Resizes and clears the flags whenever the entries change, keeping selected the same
        // length as entries.
        this.selected = new boolean[entries.length];
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();

        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array which are both the same length");
        } else {
            selectCurrentValues();
            builder.setMultiChoiceItems(entries, selected, new MultiChoiceListener(this));
        }
    }

    /**
     * Sets the flag of each entry whose value equals a trimmed stored piece. Unmatched pieces are
     * ignored, and all other flags are cleared first.
     */
    private void selectCurrentValues() {
        // For entry values {a, b, c} and a stored "a, c", the flags end as true, false, true.
        Arrays.fill(selected, false);
        CharSequence[] entryValues = getEntryValues();
        String[] splitValues = splitValues(getValue());
        if (splitValues != null) {
            for (int i = 0; i < splitValues.length; i++) {
                String trim = splitValues[i].trim();
                for (int i2 = 0; i2 < entryValues.length; i2++) {
                    if (entryValues[i2].equals(trim)) {
                        selected[i2] = true;
                        break;
                    }
                }
            }
        }
    }

    public static String[] splitValues(CharSequence chars) {
        return StringUtil.splitString(chars, ",");
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        CharSequence[] entryValues = getEntryValues();
        if (positiveResult && entryValues != null) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < entryValues.length; i++) {
                if (selected[i]) {
                    // Example: flags true, false, true over {a, b, c} build "a,c,", which is
                    // trimmed to "a,c" before saving; no selection saves an empty string.
                    buffer.append(entryValues[i]);
                    buffer.append(",");
                }
            }
            // The change listener receives the buffer still ending in a comma, not the trimmed
            // string that is saved.
            if (callChangeListener(buffer)) {
                String stringToSave = buffer.toString();
                if (stringToSave.length() > 0) {
                    stringToSave = stringToSave.substring(0, stringToSave.length() - 1);
                }
                setValue(stringToSave);
            }
        }
    }
}
