/*
 * Tests MainActivity's start-up and its shell on top of MainScreenTestBase: first-run dialogs, the
 * storage permission, trial expiry, back-key exit, orientation preference changes, the settings
 * menu item, VIEW intents and the theme-change event. Each test goes through start(), which can
 * first take storage away, then binds the real service and builds the activity. Assertions read
 * dialogs, toasts, started activities and system services through Robolectric shadows, and the
 * polling waits let the service's own threads finish. MediaProvider stands in for the system media
 * content provider so that a content link can resolve to a temporary file.
 */
package prirelor.gmmp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prirelor.gmmp.core.ServiceTestBase.trialStartedDaysAgo;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.events.EmptyEvent;

/**
 * Start and shell: MainActivity built by Robolectric as the launcher starts it, on a new user's
 * first run with the real MusicService bound, inside a fresh trial unless a test makes the trial
 * older.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends MainScreenTestBase {
    private MainActivity start(boolean grantStorage) {
        // A null intent builds the activity the way the launcher starts it.
        return start(grantStorage, null);
    }

    private MainActivity start(boolean grantStorage, Intent intent) {
        // Permissions must be denied before the activity is built, because the permission request
        // is made while it starts up.
        if (!grantStorage) {
            // The base grants storage before every test; this one starts without it.
            shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // MainActivity binds the real service, as the system would hand it over.
        bindService();
        // Binding must come before startMain so that the activity's bindService reaches the
        // service built here.
        return startMain(intent);
    }

    private static ShadowAlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test at once if no dialog was shown, rather than failing later on a null
        // dialog.
        assertNotNull(dialog);
        return shadowOf(dialog);
    }

    @Test
    public void firstRunShowsTrialWelcomeThenScanPromptWhoseNoStartsTheScan() {
        MainActivity activity = start(true);

        assertEquals(activity.getString(R.string.trial_welcome), latestDialog().getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The scan prompt only appears after the main looper runs the work posted when the welcome
        // dialog was dismissed.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.question_scan), latestDialog().getTitle().toString());
        // Even "No" starts a scan: afterwards the initial-scan flag is set and a job is pending in
        // JobScheduler.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("scanner_initial_scan", false));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertFalse(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void refusedStoragePermissionToastsAndFinishes() {
        MainActivity activity = start(false);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // One DENIED result for each requested permission, in the same order and of the same
        // length as the request Robolectric recorded.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        assertEquals("Permission required for GMMP to run", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trialOlderThanFourteenDaysShowsTheExpiredDialog() throws Exception {
        // 15 days is one day beyond the fourteen days named in the test, so the trial counts as
        // expired while the activity starts.
        trialStartedDaysAgo(app, 15);

        MainActivity activity = start(true);

        assertEquals(activity.getString(R.string.version_expired), latestDialog().getTitle().toString());
    }

    @Test
    public void doubleBackExitsOnlyOnTheSecondPress() {
        // Both preferences are set so that the first back press is taken by the double-back check
        // and only the second one closes the screen.
        prefs().putBoolean("gen_double_back_exit", true)
                .putBoolean("gen_shutdown_on_back", true)
                .commit();
        MainActivity activity = start(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // true means the first press was consumed; it only shows the press-again toast.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(activity.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nonNumericOrientationChangeIsLoggedAndLeavesTheOrientation() {
        MainActivity activity = start(true);
        int before = activity.getRequestedOrientation();

        // The preference is changed while the activity is running. "portrait" is not a number, so
        // the requested orientation stays as it was and the activity keeps running.
        prefs().putString("ui_lock_orientation", "portrait").commit();

        assertEquals(before, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void settingsMenuItemOpensSettings() {
        MainActivity activity = start(true);

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_np_pref)));

        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewedFileIsQueuedAndPlayed() throws Exception {
        prefs().putBoolean("audio_gmae_enabled", false).commit();
        // The bytes are only there so the file is not empty; playback depends on the media info
        // registered for the path, not on the file's contents.
        File song = tmp.newFile("song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[1024]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        start(true, new Intent(Intent.ACTION_VIEW, Uri.fromFile(song)));

        MusicService musicService = service.get();
        // Polls for up to 500 rounds of about 10 ms each. String.valueOf turns a null current
        // track into "null", so the check never throws before a track is set.
        for (int i = 0; i < 500 && !String.valueOf(musicService.getQueue().getCurrentTrack()).equals(song.getPath()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(song.getPath(), String.valueOf(musicService.getQueue().getCurrentTrack()));
        assertEquals(song, musicService.getExternalPlayedFile());
    }

    @Test
    public void contentLinkViewedWhileBoundPlaysTheFileBehindIt() throws Exception {
        prefs().putBoolean("audio_gmae_enabled", false).commit();
        File song = tmp.newFile("linked.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[1024]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Content URIs with the authority "media" now go to MediaProvider, whose rows all point at
        // the song file.
        ShadowContentResolver.registerProviderInternal("media", new MediaProvider(song.getAbsolutePath()));
        start(true);

        // newIntent hands the link to the running activity instead of building a new one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/audio/media/7")));

        MusicService musicService = service.get();
        idleUntil(() -> song.getPath().equals(String.valueOf(musicService.getQueue().getCurrentTrack())));
    }

    /** A media provider whose every row points at one file. */
    private static class MediaProvider extends ContentProvider {
        private final String path;

        MediaProvider(String path) {
            this.path = path;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void themeChangeEventFinishesAndSchedulesTheRelaunch() {
        MainActivity activity = start(true);

        // EmptyEvent on the default bus makes MainActivity finish itself and schedule an alarm to
        // start again.
        EventBus.getDefault().post(new EmptyEvent());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Clearing the field stops closeApp from destroying the controller a second time.
        controller = null;

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
