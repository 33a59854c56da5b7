/*
 * Watches the field spinner of one smart-playlist rule row and passes each new selection to
 * SmartEditorActivity.updateRuleValue with the row's layout and spinner. It remembers the last
 * position it handled, so repeated callbacks for the same item do nothing.
 */
package prirelor.gmmp.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

/**
 * Calls updateRuleValue only when the selection actually changes.
 */
class SmartEditorFieldListener implements AdapterView.OnItemSelectedListener {
    /**
     * The position the spinner was built with; it is also the starting value of lastPosition.
     */
    final int position;
    final LinearLayout layout;
    final Spinner spinner;
    final SmartEditorActivity activity;
    int lastPosition;

    SmartEditorFieldListener(SmartEditorActivity activity, int position, LinearLayout layout, Spinner spinner) {
        this.activity = activity;
        this.position = position;
        this.layout = layout;
        this.spinner = spinner;
        // Starting from the initial position skips the onItemSelected call the spinner makes for
        // its first selection, so an unchanged rule is not rewritten.
        this.lastPosition = this.position;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long id) {
        // Only react to an actual change of selection
        if (this.lastPosition != selectedPosition) {
            // The null and -1 arguments are passed as given. Only the selected position comes from
            // the spinner.
            this.activity.updateRuleValue(this.layout, this.spinner, null, selectedPosition, -1);

            // Example: a listener built at 2 skips a callback with 2, updates the rule on a
            // callback with 4, and then skips the next callback with 4.
            this.lastPosition = selectedPosition;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing to do
    }
}
