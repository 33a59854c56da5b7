/*
 * Watches the operator spinner of one smart-playlist rule row. When the choice changes, it passes
 * the chosen operator string and the row's layout to SmartEditorActivity.updateValueForOperator.
 * It compares both the position and the adapter with the last ones it saw, so the same position
 * under a newly set adapter still counts as a change.
 */
package prirelor.gmmp.activities;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

class SmartEditorOperatorListener implements AdapterView.OnItemSelectedListener {

    final SmartEditorActivity editor;

    final int index;
    final Spinner spinner;
    final LinearLayout layout;
    /**
     * The adapter seen at the last handled callback; the constructor takes the spinner's adapter
     * at that moment.
     */
    Adapter adapter;

    /**
     * Starts at index, so a callback reporting that same position is ignored until the selection
     * or the adapter changes.
     */
    int selectedPosition;

    SmartEditorOperatorListener(SmartEditorActivity editor, int index, Spinner spinner, LinearLayout layout) {
        this.editor = editor;
        this.index = index;
        this.spinner = spinner;
        this.layout = layout;
        selectedPosition = index;
        this.adapter = this.spinner.getAdapter();
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        Adapter currentAdapter = parent.getAdapter();

        // Only react to a real change of the selection or of the adapter
        if ((selectedPosition != position) || (this.adapter != currentAdapter)) {
            // Assumes the adapter is an ArrayAdapter of strings; any other adapter fails this
            // cast.
            ArrayAdapter<String> selection = (ArrayAdapter<String>)parent.getAdapter();
            String stringSelection = selection.getItem(position);

            // The string is read from the adapter that is in place when the callback runs, so
            // after an adapter swap it names the operator in the new list.
            editor.updateValueForOperator(layout, stringSelection, null, -1);

            selectedPosition = position;
            adapter = currentAdapter;
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {

    }

}
