/*
 * Binds ErrorLogActivity's views for ButterKnife. inject looks up the required list view and
 * stores it in m_ListView, then attaches click listeners to the submit-report and clear buttons.
 * The untyped inject and reset overloads cast the target and delegate to the typed ones. reset
 * clears m_ListView so the activity no longer holds that view.
 */
package prirelor.gmmp.activities;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;

/**
 * View and click listener binding for ErrorLogActivity.
 */
public class ErrorLogActivity$$ViewInjector implements ButterKnife.Injector {

    @Override
    public void inject(ButterKnife.Finder finder, Object target, Object source) {
        inject(finder, (ErrorLogActivity) target, source);
    }

    @Override
    public void reset(Object target) {
        reset((ErrorLogActivity) target);
    }

    public void inject(ButterKnife.Finder finder, ErrorLogActivity target, Object source) {
        // view id = error_log_list
        target.m_ListView = (android.widget.ListView) finder.castView(
                (android.view.View) finder.findRequiredView(source, R.id.error_log_list, "field 'm_ListView'"),
                R.id.error_log_list, "field 'm_ListView'");
        // view id = error_log_submit_report_button
        ((android.view.View) finder.findRequiredView(source, R.id.error_log_submit_report_button, "method 'submitReport'")).setOnClickListener(
                new SubmitReportClickListener(this, target));
        // view id = error_log_clear_button
        ((android.view.View) finder.findRequiredView(source, R.id.error_log_clear_button, "method 'clearLogs'")).setOnClickListener(
                new ErrorLogClearClickListener(this, target));
    }

    public void reset(ErrorLogActivity target) {
        target.m_ListView = null;
    }
}
