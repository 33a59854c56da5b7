/*
 * Drives the settings activity in Robolectric from its header list into single preference pages,
 * then checks what those pages hold and what they do. Each test calls openHeader, which installs a
 * database source, builds and idles the activity, clicks one header row and returns the fragment
 * that then sits in the fragment slot. The tests read titles and strings through the activity held
 * in controller. Sticky events live on the default EventBus across tests, so they are cleared
 * after each one.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.SettingsActivity;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.MusicDatabaseSource;

/**
 * Settings headers and settings screens: SettingsActivity lists the headers; a tapped
 * header opens its PrefsFragment page (machinarius PreferenceFragment), whose preferences act
 * when clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Set by openHeader and read by the tests afterwards, so it is null until openHeader has run.
     */
    private ActivityController<SettingsActivity> controller;

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    private PrefsFragment openHeader(int row) {
        // As MainActivity does on start, before settings can be opened from it.
        DataManager.getInstance().setDatabase(new MusicDatabaseSource(RuntimeEnvironment.getApplication()));
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Idling the main looper lets the work posted during setup finish, so the header list has
        // its rows before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity activity = controller.get();

        Fragment headers = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_slot);
        ListView list = ((SettingsFragment) headers).getListView();
        // The row index is passed as both position and id; if the click does not put a
        // PrefsFragment in the slot, the cast below fails with ClassCastException.
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();

        return (PrefsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_slot);
    }

    @Test
    public void headerOpensItsPreferencePage() {
        // Header row 2 must open the page whose "settings" argument is 1 and must switch the
        // activity title to the general string.
        PrefsFragment general = openHeader(2);

        assertNotNull(general);
        assertEquals(1, general.getArguments().getInt("settings"));
        assertNotNull(general.findPreference("gen_backup_settings"));
        assertEquals(controller.get().getString(R.string.general), controller.get().getTitle().toString());
    }

    @Test
    public void scannerStatsPreferenceShowsTheStatsDialog() {
        PrefsFragment scanner = openHeader(0);
        Preference stats = scanner.findPreference("scanner_db_stats");

        // A true result means the fragment handled the click itself; the latest alert dialog is
        // then the one that click opened.
        assertTrue(scanner.onPreferenceTreeClick(scanner.getPreferenceScreen(), stats));

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(controller.get().getString(R.string.db_stats), dialog.getTitle().toString());
    }
}
