/*
 * View click handler that removes a rule from the SmartEditorActivity, passing the clicked view's
 * tag object to identify it.
 */
package prirelor.gmmp.activities;

import android.view.View;

class SmartEditorTagClickListener implements View.OnClickListener {
    final SmartEditorActivity activity;

    SmartEditorTagClickListener(SmartEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.removeRule(view.getTag());
        return;
    }
}
