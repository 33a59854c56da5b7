/*
 * View click handler that adds an empty rule to the held SmartEditorActivity, whichever view was
 * clicked.
 */
package prirelor.gmmp.activities;

import android.view.View;

class SmartEditorSaveClickListener implements View.OnClickListener {
    final SmartEditorActivity activity;

    SmartEditorSaveClickListener(SmartEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.addEmptyRule();
        return;
    }
}
