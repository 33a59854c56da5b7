/*
 * Click handler built by the error log view injector; ButterKnife's DebouncingOnClickListener
 * filters rapid repeat clicks before doClick, which calls submitReport on the activity.
 */
package prirelor.gmmp.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SubmitReportClickListener extends DebouncingOnClickListener {
    final ErrorLogActivity$$ViewInjector injector;
    final ErrorLogActivity activity;

    SubmitReportClickListener(ErrorLogActivity$$ViewInjector injector, ErrorLogActivity activity) {
        this.injector = injector;
        this.activity = activity;
    }

    @Override
    public void doClick(View view) {
        this.activity.submitReport();
        return;
    }
}
