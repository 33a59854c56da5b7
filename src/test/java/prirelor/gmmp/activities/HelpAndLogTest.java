/*
 * Starts the what's new, help and error log activities with the intents the app uses. Their
 * content and buttons are checked through Robolectric shadows: the loaded web data, started
 * intents, the latest dialog and the latest toast. Each test keeps its activity controller in one
 * field, so tearDown can run that activity's lifecycle to the end. Logger entries are static state
 * shared between tests and are cleared after every test. Every tap goes through click, which idles
 * the main looper after performClick, so a following tap in the same test is not ignored.
 */
package prirelor.gmmp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.util.Logger;

/**
 * What's new, help, and the error log and report: each screen started as the app
 * starts it, its buttons clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpAndLogTest {
    /**
     * The activity started by the current test; stays null when a test starts none.
     */
    private ActivityController<?> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Ends the started activity's lifecycle so it does not carry over into the next test.
            controller.pause().stop().destroy();
        }
        // Logger keeps its entries across tests, so they are cleared after each one.
        Logger.clearLogEntries();
    }

    @Test
    public void whatsNewShowsThePageInThemeColoursAndRateOpensTheStorePage() {
        ActivityController<WhatsNewActivity> c = Robolectric.buildActivity(WhatsNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WhatsNewActivity.class)).setup();
        controller = c;
        WhatsNewActivity activity = c.get();

        String page = shadowOf((android.webkit.WebView) activity.findViewById(R.id.whats_new_text))
                .getLastLoadData().data;
        // Masks off the alpha byte so the colour prints as six hex digits: 0xFF202020 becomes
        // 202020 and must appear as #202020 in the page.
        int bg = ThemeManager.getInstance().getTheme().getBackgroundColor() & 0xFFFFFF;
        assertTrue(page, page.contains(String.format("background-color: #%06x;", bg)));
        assertFalse(page, page.contains("%"));

        // Records an installer for the app package before rate is tapped; the market URI expected
        // below is checked under that installer.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        click(activity, R.id.whats_new_rate_button);
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the previous call.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=prirelor.gmmp.classic", rate.getDataString());

        click(activity, R.id.whats_new_okay_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpShowsTheTextAndMoreOpensTheWebPage() {
        // the settings headers start help with this intent
        ActivityController<HelpActivity> c = Robolectric.buildActivity(HelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)).setup();
        controller = c;
        HelpActivity activity = c.get();

        String text = ((TextView) activity.findViewById(R.id.help_text)).getText().toString();
        // Only the start of the text is checked, so edits to the rest of the help text don't break
        // the test.
        assertTrue(text, text.startsWith("GMMP help"));

        click(activity, R.id.help_more_button);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // Only the scheme of the opened page is checked.
        assertTrue(more.getDataString().startsWith("http"));

        click(activity, R.id.help_okay_button);
        assertTrue(activity.isFinishing());
    }

    /** A tap; the looper then runs the debounce reset that ButterKnife's listeners post. */
    private static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Names the error log by package and class, the same form the preference uses.
     */
    private ErrorLogActivity startErrorLog() {
        // the "Error log" preference of the general settings names the activity by class
        Intent intent = new Intent().setClassName("prirelor.gmmp.classic", "prirelor.gmmp.activities.ErrorLogActivity");
        ActivityController<ErrorLogActivity> c = Robolectric.buildActivity(ErrorLogActivity.class, intent).setup();
        // Stored so tearDown destroys this activity.
        controller = c;
        return c.get();
    }

    /**
     * Opens the report dialog, fills both fields and presses the positive button. It then idles
     * the looper so any toast or started send intent is in place before the caller checks. Returns
     * the dialog.
     */
    private AlertDialog submit(ErrorLogActivity activity, String email, String issue) {
        click(activity, R.id.error_log_submit_report_button);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.error_submit_email_text)).setText(email);
        ((EditText) dialog.findViewById(R.id.error_submit_issue_text)).setText(issue);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void errorLogListsWarningsAndSendsTheReport() {
        // Cleared first so the list can hold only the two entries logged here.
        Logger.clearLogEntries();
        Logger.info("Scan", "only info");
        Logger.error("Scan", "disk gone");
        ErrorLogActivity activity = startErrorLog();

        ListView list = activity.findViewById(R.id.error_log_list);
        // Only the error entry is listed; the info entry is left out, so the count is 1.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().contains("disk gone"));

        // an email without "@", or the placeholder address, is refused
        submit(activity, "someone", "it stops");
        // An address without "@" gives the valid-address toast.
        assertEquals(activity.getString(R.string.enter_valid_email_address), ShadowToast.getTextOfLatestToast());
        // The placeholder address is refused as well.
        submit(activity, "Support@mail.example", "it stops");
        // Null means neither refused submission started a send intent.
        assertNull(shadowOf(activity).getNextStartedActivity());

        submit(activity, "me@home.example", "it stops");
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String report = send.getStringExtra(Intent.EXTRA_TEXT);
        // The sent text carries the issue, the email and the logged error together.
        assertTrue(report, report.contains("Issue: it stops") && report.contains("Email: me@home.example")
                && report.contains("disk gone"));
        // A sent report empties the log and closes the screen.
        assertEquals(0, Logger.getLogEntries().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearEmptiesTheLogAndAnEmptyReportIsRefused() {
        Logger.warn("Scan", "slow card");
        ErrorLogActivity activity = startErrorLog();

        click(activity, R.id.error_log_clear_button);
        assertEquals(0, Logger.getLogEntries().size());
        // After clear the list has no adapter at all, not an empty one.
        assertNull(((ListView) activity.findViewById(R.id.error_log_list)).getAdapter());

        // With the log emptied, a valid address and a blank issue still give the failure toast, no
        // intent, and the screen stays open.
        submit(activity, "me@home.example", "");
        assertEquals(activity.getString(R.string.error_submit_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
