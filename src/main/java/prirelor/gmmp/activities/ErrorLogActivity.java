/*
 * Shows the entries from Logger in a fast-scrolling list and lets the user clear them or open a
 * dialog to submit a report. ButterKnife.inject fills m_ListView and wires both buttons, so it has
 * to run after setContentView and before the list is used. onDestroy resets that binding.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.theme.ThemedDialog;
import prirelor.gmmp.util.Logger;

public class ErrorLogActivity extends ThemedActivity {

    /**
     * Package-private so the injector in this package can assign it; it is null again after
     * onDestroy.
     */
    ListView m_ListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_log);
        ButterKnife.inject(this);

        setTitleText(getString(R.string.error_log));

        setHomeIndicator((Drawable) null);

        m_ListView.setFastScrollEnabled(true);

        // Each log entry becomes one row in the small list item layout, built on the theme
        // manager's context.
        ArrayAdapter arrayAdapter = new ArrayAdapter(ThemeManager.getInstance().getContext(), R.layout.listitem_small, Logger.getLogEntries());
        m_ListView.setAdapter(arrayAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        finish();
        return false;
    }

    protected void submitReport() {
        ThemedDialog moreDialog = new ThemedDialog(this);

        moreDialog.setTitle(getString(R.string.submit_report));

        View popupView = ThemeHelper.inflate(this, R.layout.dialog_error_submit, null, false);

        moreDialog.setView(popupView);

        EditText editTextIssue = ButterKnife.findById(popupView, R.id.error_submit_issue_text);
        EditText editTextEmail = ButterKnife.findById(popupView, R.id.error_submit_email_text);

        // The submit listener receives both edit fields created from the dialog's inflated view.
        moreDialog.setPositiveButton(R.string.submit, new ErrorReportDialogListener(this, editTextIssue, editTextEmail));

        moreDialog.setNegativeButton(R.string.cancel, null);

        moreDialog.show();
    }

    protected void clearLogs() {
        Logger.clearLogEntries();

        // Detaching the adapter empties the visible list at once without building a new adapter.
        m_ListView.setAdapter(null);
    }
}
