/*
 * Passes each item selection on the widget setup screen to WidgetSetupActivity.onImageSelected
 * with the same parent, view, position and id.
 */
package prirelor.gmmp.activities;

import android.view.View;
import android.widget.AdapterView;

class WidgetSetupItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final WidgetSetupActivity$$ViewInjector injector;
    final WidgetSetupActivity activity;

    WidgetSetupItemSelectedListener(WidgetSetupActivity$$ViewInjector injector, WidgetSetupActivity activity) {
        this.injector = injector;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
        activity.onImageSelected(parent, view, pos, id);
    }

    /**
     * Clearing the selection does nothing, so the activity is not told when no item is selected.
     */
    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }
}
