/*
 * Forwards a debounced click on the what's-new screen's okay control to
 * WhatsNewActivity.onClickOkay, using the activity given at construction.
 */
package prirelor.gmmp.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class WhatsNewOkayClickListener extends DebouncingOnClickListener {

    final WhatsNewActivity$$ViewInjector injector;
    final WhatsNewActivity activity;

    WhatsNewOkayClickListener(WhatsNewActivity$$ViewInjector injector, WhatsNewActivity activity) {
        this.injector = injector;
        this.activity = activity;
    }

    @Override
    public void doClick(View v) {
        activity.onClickOkay();
    }
}
