/*
 * Keeps each bound EditText usable only while its button is checked: bind pairs a button with its
 * field, and each checked change then turns the field's enabled state and both kinds of
 * focusability on or off together.
 */
package prirelor.gmmp.activities;

import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.WeakHashMap;

/**
 * Enables the edit text bound to a button only while that button is checked.
 */
class CheckBoxFieldToggler implements CompoundButton.OnCheckedChangeListener {

    /**
     * Weak keys let an entry vanish once its button is no longer reachable; binding the same
     * button again replaces its field.
     */
    WeakHashMap<CompoundButton, EditText> textByButton;

    public CheckBoxFieldToggler() {
        textByButton = new WeakHashMap<CompoundButton, EditText>();
    }

    public void bind(CompoundButton button, EditText editText) {
        // Binding does not sync state, so the field keeps its current enabled state until the
        // button's next checked change.
        textByButton.put(button, editText);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // A button that was never bound maps to null and its change is ignored.
        EditText text = textByButton.get(button);

        if (null != text) {
            text.setEnabled(isChecked);
            text.setFocusable(isChecked);
            text.setFocusableInTouchMode(isChecked);
        }
    }
}
