/*
 * Routes a click on the error log's clear control to ErrorLogActivity.clearLogs; the
 * DebouncingOnClickListener base calls doClick for each click it does not drop as a rapid repeat.
 */
package prirelor.gmmp.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ErrorLogClearClickListener extends DebouncingOnClickListener {

    final ErrorLogActivity$$ViewInjector injector;
    final ErrorLogActivity activity;

    ErrorLogClearClickListener(ErrorLogActivity$$ViewInjector injector, ErrorLogActivity activity) {
        this.injector = injector;
        this.activity = activity;
    }

    @Override
    public void doClick(View view) {
        activity.clearLogs();
    }
}
