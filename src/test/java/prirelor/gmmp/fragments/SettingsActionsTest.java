/*
 * Each test starts SettingsActivity, whose fragment_slot first holds SettingsFragment's header
 * list. tapHeader clicks a header row by position and returns the fragment that then occupies the
 * slot, usually a PrefsFragment page. click finds a Preference's row by object identity in a
 * ListView, clicks it, and idles the main looper so listeners and posted work finish before any
 * assertion. Results are read from what Robolectric records: activities started plain or for a
 * result, started services, pending JobScheduler jobs, dialogs, and default shared preferences.
 * tearDown resets static state that would otherwise leak between tests: the JobIntentService
 * enqueuer map, EventBus sticky events, and the DataManager database.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.FragmentHolderActivity;
import prirelor.gmmp.activities.HelpActivity;
import prirelor.gmmp.activities.SettingsActivity;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.util.StorageUtil;

/**
 * Headers chosen in SettingsActivity, preferences of each page clicked or changed as a
 * user would, and the actions the code attaches to them followed to their result.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by start(); it stays null in a test that never opens settings, which tearDown checks.
     */
    private ActivityController<SettingsActivity> controller;

    @After
    public void tearDown() throws Exception {
        // JobIntentService keeps the first test's JobScheduler for each service class
        java.lang.reflect.Field enqueuers = android.support.v4.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private and static, so it is read by reflection; clearing the map makes the
        // next enqueue build a new enqueuer for the current test's JobScheduler, which the job
        // assertions query.
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
        // DataManager is a singleton, so a database opened by TestLibrary would otherwise carry
        // over into later tests.
        DataManager.getInstance().setDatabase(null);
    }

    private SettingsActivity start() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Idling lets the header fragment attach before tapHeader looks it up in fragment_slot.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Taps row `row` of the header list and returns what fragment_slot then holds. */
    private android.support.v4.app.Fragment tapHeader(int row) {
        SettingsFragment headers = (SettingsFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_slot);
        ListView list = headers.getListView();
        // getChildAt(row) may be null for a row that has not been laid out; the click still
        // carries the row as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_slot);
    }

    /** Goes back to the header list and taps row `row`. */
    private android.support.v4.app.Fragment tapHeaderAfterBack(int row) {
        // Undoes the transaction made by the last header tap synchronously, so fragment_slot holds
        // the header list again before the next tap.
        controller.get().getSupportFragmentManager().popBackStackImmediate();
        return tapHeader(row);
    }

    private PrefsFragment openHeader(int row) {
        start();
        return (PrefsFragment) tapHeader(row);
    }

    /** Taps the preference's row in the page's list, as a user does. */
    private static void click(PrefsFragment page, String key) {
        Preference pref = page.findPreference(key);
        // The key is the assertion message, so a failure names the missing preference.
        assertNotNull(key, pref);
        click(page.getListView(), pref, key);
    }

    private static void click(ListView list, Preference pref, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference object, because category rows shift
            // positions; the adapter's item id is passed with the position.
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Also reached when the preference exists but sits in another list, such as a nested
        // screen's dialog.
        throw new AssertionError(key + " not listed");
    }

    private Intent nextStarted() {
        // Each call removes the next recorded start, so successive calls see starts in order and
        // return null once none remain.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void otherHeadersStartHelpAndTheStorePage() {
        start();
        // Row 11 leaves no PrefsFragment in the slot; it starts HelpActivity instead.
        assertFalse(tapHeader(11) instanceof PrefsFragment);
        assertEquals(HelpActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Row 13 is expected to start an ACTION_VIEW intent whose data names the app's package.
        tapHeader(13);
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getData().toString().contains("prirelor.gmmp.classic"));
    }

    @Test
    public void scanFoldersArePickedAndScannedByStartScan() throws Exception {
        TestLibrary.open(app);
        File music = tmp.newFolder("Music");
        AudioFiles.tagged(music, "01.wav", 1, "Band", "Album", "Song", 1, 2001, "Rock");
        // Row 0 is expected to open the scanner page.
        PrefsFragment scanner = openHeader(0);

        click(scanner, "scan_edit_scan_paths");
        Intent picker = nextStarted();
        assertEquals(FragmentHolderActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("FolderSelectFragment", picker.getStringExtra("fragment_type"));
        // The picker is told which preference key to write, and the test then writes that key
        // itself with the music folder.
        assertEquals("file_scan_folders_string", picker.getStringExtra("pref"));
        click(scanner, "scan_edit_ignore_paths");
        assertEquals("file_ignore_folders", nextStarted().getStringExtra("pref"));

        // what the folder picker saves for the scan folders
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("file_scan_folders_string", music.getAbsolutePath()).commit();
        click(scanner, "scanner_start_scan");
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is looked up by the id the scheduling code uses and must target FileScanService.
        assertEquals(FileScanService.class.getName(), jobs.getPendingJob(38297).getService().getClassName());

        // the job runs the scan action the preference sends
        java.lang.reflect.Method work = FileScanService.class.getDeclaredMethod("onHandleWork", Intent.class);
        // onHandleWork is not public, so it is called by reflection on a created service; the scan
        // then runs on the test thread and finishes before the count is read.
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(FileScanService.class).create().get(),
                new Intent("prirelor.gmmp.filescanservice.scan"));
        // One artist is expected, "Band", from the single file in the chosen folder.
        assertEquals(1, DataManager.getInstance().getDatabase().countArtists());
    }

    @Test
    public void deleteLibraryAsksFirst() {
        PrefsFragment scanner = openHeader(0);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        click(scanner, "scanner_delete");
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.warning_delete_database), dialog.getMessage().toString());
        // Before confirmation, nothing is scheduled.
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming schedules a job under the same id that scanning uses.
        assertNotNull(jobs.getPendingJob(38297));
    }

    @Test
    public void uiPageOpensItsEditorsAndTheTemplateResultClosesSettings() {
        // Row 4 is expected to open the UI page.
        PrefsFragment ui = openHeader(4);

        click(ui, "prefs_ui_view_order");
        assertEquals("ViewOrderFragment", nextStarted().getStringExtra("fragment_type"));
        click(ui, "prefs_ui_rename_views");
        assertEquals("RenameViewFragment", nextStarted().getStringExtra("fragment_type"));

        click(ui, "ui_theme_template");
        // The template editor is started for a result, unlike the view-order and rename editors.
        ShadowActivity.IntentForResult template = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals("TemplatePreviewFragment", template.intent.getStringExtra("fragment_type"));
        shadowOf(controller.get()).receiveResult(template.intent, Activity.RESULT_OK, new Intent());
        // An OK result from the template preview finishes SettingsActivity.
        assertTrue(controller.get().isFinishing());
    }

    /** Opens the list preference `key` and taps its entry `label`. */
    private static void choose(PrefsFragment page, String key, String label) {
        click(page, key);
        android.app.AlertDialog dialog = (android.app.AlertDialog)
                ((android.preference.DialogPreference) page.findPreference(key)).getDialog();
        ListView entries = dialog.getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            // Entries are matched by their shown label; the index serves as both position and id.
            if (label.equals(entries.getItemAtPosition(i).toString())) {
                entries.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(label + " not offered by " + key);
    }

    @Test
    public void listChoicesStoreTheValuesTheAppActsOn() {
        PrefsFragment ui = openHeader(4);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // 6 is PlaylistsFragment for both the tab and the drawer controller (drawer entry 3)
        choose(ui, "ui_starting_view", "Playlists");
        // What is stored is the value string, not the shown label.
        assertEquals("6", prefs.getString("ui_starting_view", null));

        // MusicService.handlePlaylistCompletion plays the next file for 7
        PrefsFragment queue = (PrefsFragment) tapHeaderAfterBack(7);
        choose(queue, "playlist_oncompletion", "Next file");
        assertEquals("7", prefs.getString("playlist_oncompletion", null));
    }

    @Test
    public void customBackgroundPicksAnImageWhosePathIsSaved() throws Exception {
        PrefsFragment ui = openHeader(4);
        File image = tmp.newFile("bg.png");

        Preference background = ui.findPreference("np_background");
        // The change listener is called directly with "custom" instead of going through the list
        // dialog; it must accept the value and start an ACTION_PICK for a result.
        assertTrue(background.getOnPreferenceChangeListener().onPreferenceChange(background, "custom"));
        ShadowActivity.IntentForResult pick = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(controller.get()).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));

        // The file Uri returned by the picker is saved as the image's absolute path.
        assertEquals(image.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(app)
                .getString("background_custom_image_filename", null));
    }

    @Test
    public void bookmarkFoldersOpenTheFolderPicker() {
        // Row 3 is expected to open the audio page.
        PrefsFragment audio = openHeader(3);

        click(audio, "bookmarks_folders");
        Intent picker = nextStarted();
        assertEquals("FolderSelectFragment", picker.getStringExtra("fragment_type"));
        // The picker is handed this preference's own key as the one to write.
        assertEquals("bookmarks_folders", picker.getStringExtra("pref"));
    }

    @Test
    public void generalPageOpensItsLinksAndLocksBackupsWithoutTheUnlocker() {
        // Row 2 is expected to open the general page.
        PrefsFragment general = openHeader(2);

        Preference backup = general.findPreference("gen_backup_stats");
        assertFalse(backup.isEnabled());
        // With no unlocker present, the backup entry is disabled and its summary says so.
        assertEquals(app.getString(R.string.unlocker_needed), backup.getSummary().toString());
        click(general, "gen_error_log");
        assertEquals("prirelor.gmmp.activities.ErrorLogActivity", nextStarted().getComponent().getClassName());
        click(general, "market_link_simple_lastfm");
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.adam.aslfms", market.getData().toString());
        click(general, "gen_albumart_download_service");
        java.util.List<String> started = new java.util.ArrayList<>();
        // Every recorded service start is drained, because the click may start more than one.
        for (Intent i; (i = shadowOf(controller.get()).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(prirelor.gmmp.data.art.AlbumArtDownloadService.class.getName()));
    }

    @Test
    public void sdCardWriteAccessIsGrantedThroughTheTreePicker() {
        // Adds an external volume named 1234-ABCD; the tree Uri is that volume's root in the
        // external storage documents provider, and songDocument is a file beneath it.
        File card = ShadowEnvironment.addExternalDir("1234-ABCD");
        File song = new File(card, "Music/a.mp3");
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1234-ABCD:");
        Uri songDocument = DocumentsContract.buildDocumentUriUsingTree(tree, "1234-ABCD:Music/a.mp3");
        PrefsFragment general = openHeader(2);
        // Primary external storage counts as writable, while the added card does not until a tree
        // is granted.
        assertTrue(StorageUtil.hasWriteAccess(app, new File(Environment.getExternalStorageDirectory(), "a.mp3")));
        assertFalse(StorageUtil.hasWriteAccess(app, song));

        click(general, "gen_enable_write_permissions");
        // A confirmation dialog comes first; only its positive button starts the tree picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // a cancelled picker grants nothing
        shadowOf(controller.get()).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertFalse(StorageUtil.hasPermissionForUri(app, songDocument));
        // The same picker request is then answered with OK and the tree Uri.
        shadowOf(controller.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));

        // The granted tree is kept in a string set in preferences, and documents beneath it then
        // count as permitted.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getStringSet("persisted_ui_permissions2", null).contains(tree.toString()));
        assertTrue(StorageUtil.hasPermissionForUri(app, songDocument));
    }

    @Test
    public void emailDatabaseSendsACopyOfTheLibrary() throws Exception {
        TestLibrary.open(app).countArtists();
        new File(android.os.Environment.getExternalStorageDirectory(), "gmmp").mkdirs();
        PrefsFragment general = openHeader(2);

        click(general, "gen_email_database");
        Intent send = null;
        // The send intent appears only after the copy is made, so this polls up to 200 times at 20
        // ms, about 4 seconds; because nextStarted consumes entries, the first activity started
        // must be the send.
        for (int i = 0; i < 200 && (send = nextStarted()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(Intent.ACTION_SEND, send.getAction());
        File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The attached copy must have the same byte length as the gmml.db file.
        assertEquals(app.getDatabasePath("gmml.db").length(), copy.length());
    }

    @Test
    public void metadataSlotSummaryFollowsTheChosenField() {
        // Row 6 is expected to open the now-playing page.
        PrefsFragment nowPlaying = openHeader(6);
        String[] values = app.getResources().getStringArray(R.array.pref_np_displayed_metadata_values);
        String[] entries = app.getResources().getStringArray(R.array.pref_np_displayed_metadata_entries);

        // the slot's nested screen opens as a dialog with the app's toolbar
        click(nowPlaying, "np_metadata_slot2_screen");
        android.preference.PreferenceScreen slot =
                (android.preference.PreferenceScreen) nowPlaying.findPreference("np_metadata_slot2_screen");
        android.app.Dialog screen = slot.getDialog();
        assertTrue(screen.isShowing());
        // The decor view's first child is the content root, and its first child must be a Toolbar
        // titled like the slot screen.
        android.view.ViewGroup content = (android.view.ViewGroup)
                ((android.view.ViewGroup) screen.getWindow().getDecorView()).getChildAt(0);
        assertEquals(slot.getTitle(), ((android.support.v7.widget.Toolbar) content.getChildAt(0)).getTitle());

        Preference field = nowPlaying.findPreference("np_metadata_slot2_2");
        // The field preference lives in the nested screen's dialog list, so that list is searched
        // instead of the page's list.
        click((ListView) screen.findViewById(android.R.id.list), field, "np_metadata_slot2_2");
        ListView choices = ((android.app.AlertDialog) ((android.preference.DialogPreference) field).getDialog()).getListView();
        // Picks the last choice; the stored value is values[last], while the slot's summary shows
        // entries[last], the label.
        choices.performItemClick(null, values.length - 1, values.length - 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(values[values.length - 1], PreferenceManager.getDefaultSharedPreferences(app)
                .getString("np_metadata_slot2_2", null));
        assertEquals(entries[entries.length - 1], slot.getSummary().toString());
        click(nowPlaying, "np_metadata_custom3");
        Intent custom = nextStarted();
        assertEquals("prirelor.gmmp.activities.CustomMetadataActivity", custom.getComponent().getClassName());
        // The pref_key extra tells the custom metadata editor which slot it edits.
        assertEquals("np_metadata_custom3", custom.getStringExtra("pref_key"));
    }

    @Test
    public void aboutLicenceAndChangelogOpenTheirDialogs() {
        // Row 12 is expected to open the about page.
        PrefsFragment about = openHeader(12);

        click(about, "about_license_eventbus");
        // Both dialogs are fragments, found by tag in the page's fragment manager.
        assertNotNull(about.getFragmentManager().findFragmentByTag("license_dialog_fragment"));
        click(about, "prefs_changelog");
        assertNotNull(about.getFragmentManager().findFragmentByTag("changelog_dialog_fragment"));
    }

    /** Moves the open seek bar dialog of `key` to `progress` and presses OK. */
    private static void seek(PrefsFragment page, String key, int progress) {
        click(page, key);
        android.app.AlertDialog dialog = (android.app.AlertDialog)
                ((android.preference.DialogPreference) page.findPreference(key)).getDialog();
        ((android.widget.SeekBar) dialog.findViewById(R.id.seek_bar_preference_seek_bar)).setProgress(progress);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void seekBarPreferenceStoresIntsAndFractions() {
        PrefsFragment audio = openHeader(3);

        seek(audio, "audio_crossfade_time_ms", 2500);
        seek(audio, "audio_obey_audiofocus_requests_volume", 35);

        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(2500, prefs.getInt("audio_crossfade_time_ms", 0));
        // The volume preference stores progress 35 as the float 0.35, while the crossfade time
        // keeps 2500 as an int.
        assertEquals(0.35f, prefs.getFloat("audio_obey_audiofocus_requests_volume", 0), 0.001f);
    }

    @Test
    public void multiSelectListStoresTheCheckedValuesAndNoneDisablesResume() {
        PrefsFragment general = openHeader(2);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        click(general, "gen_headset_plug_pauseplay3");
        android.app.AlertDialog dialog = (android.app.AlertDialog)
                ((android.preference.DialogPreference) general.findPreference("gen_headset_plug_pauseplay3")).getDialog();
        ListView choices = dialog.getListView();
        // Tapping index 1 unticks it, leaving "0,2", so indexes 0, 1 and 2 start out ticked; with
        // a selection left, the resume option stays enabled.
        choices.performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0,2", prefs.getString("gen_headset_plug_pauseplay3", null));
        assertTrue(general.findPreference("gen_headset_plug_pauseplay_resume3").isEnabled());

        click(general, "gen_headset_plug_pauseplay3");
        dialog = (android.app.AlertDialog)
                ((android.preference.DialogPreference) general.findPreference("gen_headset_plug_pauseplay3")).getDialog();
        choices = dialog.getListView();
        choices.performItemClick(null, 0, 0);
        // Unticking 0 and 2 leaves nothing ticked; an empty string is stored and the resume option
        // is disabled.
        choices.performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", prefs.getString("gen_headset_plug_pauseplay3", null));
        assertFalse(general.findPreference("gen_headset_plug_pauseplay_resume3").isEnabled());
    }

    @Test
    public void multiSelectListForgetsACancelledTick() {
        PrefsFragment general = openHeader(2);
        String key = "gen_headset_plug_pauseplay_resume3";

        click(general, key);
        android.app.AlertDialog dialog = (android.app.AlertDialog)
                ((android.preference.DialogPreference) general.findPreference(key)).getDialog();
        dialog.getListView().performItemClick(null, 2, 2);
        // Index 2 is ticked and then cancelled, which must leave both the stored value and the
        // next dialog's ticks untouched.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        click(general, key);
        dialog = (android.app.AlertDialog)
                ((android.preference.DialogPreference) general.findPreference(key)).getDialog();
        assertFalse(dialog.getListView().isItemChecked(2));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the cancelled tick, pressing OK stores the unchanged selection, "0,1".
        assertEquals("0,1", PreferenceManager.getDefaultSharedPreferences(app).getString(key, null));
    }
}
