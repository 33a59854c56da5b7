/*
 * Runs MainActivity on the smart playlists screen over a library scanned from two tagged files. It
 * checks the three default playlists, the songs behind one of them, the row popup and the save in
 * SmartEditorActivity. setUp scans, sets the preferences, binds the service and starts the
 * activity, then waits until the fragment shows three rows. laidOutList, rowOf and choose find
 * rows and act on them the way a tap does. Results are read from the .spl files under gmmp/smart,
 * the fragment's level and adapter, the service queue and the started intents.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.activities.SmartEditorActivity;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;
import prirelor.gmmp.data.scanner.LibraryScanTest;
import prirelor.gmmp.util.PreferenceUtil;

/**
 * Smart playlists screen and smart playlist editor: MainActivity on the smart playlists
 * screen over a library scanned from two real files; the default playlists, their contents, the
 * popup and the editor's save are checked on disk and in the started activities.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartPlaylistsScreenTest extends MainScreenTestBase {
    private SmartPlaylistsFragment smart;
    private File smartDir;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("Music");
        // The two songs share artist, album, year and genre and differ only in title and track
        // number.
        AudioFiles.tagged(music, "01.wav", 1, "Band", "Alb", "First", 1, 2004, "Rock");
        AudioFiles.tagged(music, "02.wav", 1, "Band", "Alb", "Second", 2, 2004, "Rock");
        // The scan runs before the activity starts, so the library already holds both songs.
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);
        // ui_starting_view 7 opens the smart playlists screen (drawer entry 4)
        prefs().putBoolean("scanner_initial_scan", true)
                .putBoolean("audio_gmae_enabled", false)
                .putString("ui_starting_view", "7").commit();
        // Directory where the tests look for the .spl files.
        smartDir = new File(Environment.getExternalStorageDirectory(), "gmmp/smart");

        bindService();
        startMain();
        idleUntil(() -> {
            smart = (SmartPlaylistsFragment) controller.get().getSupportFragmentManager()
                    .findFragmentByTag(SmartPlaylistsFragment.class.getName());
            // The fragment is looked up by its class name tag on each round, because it may not
            // exist yet when the wait starts.
            return smart != null && smart.getListAdapter() != null && smart.getListAdapter().getCount() == 3;
        });
    }

    private ListView laidOutList() {
        ListView list = smart.getListView();
        // Measuring and laying out at 480 by 800 makes the ListView create its row views; without
        // this, getChildAt finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private int rowOf(String name) {
        for (int i = 0; i < smart.getListAdapter().getCount(); i++) {
            if (name.equals(((SmartPlaylistFile) smart.getListAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        // Failing with the missing name shows which playlist row was absent.
        throw new AssertionError(name);
    }

    private void choose(int row, int id) {
        // The overflow button opens the row's popup, and its item listener is then called directly
        // with the chosen item.
        laidOutList().getChildAt(row).findViewById(R.id.listitem_overflow_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void firstUseWritesTheDefaultsAndATapShowsTheMatchingSongs() throws Exception {
        // The flag is set once the three default playlists have been written.
        assertTrue(PreferenceUtil.getBoolean(app, "smart_default_created2", false));
        String added = app.getString(R.string.recently_added);
        assertTrue(new File(smartDir, added + ".spl").exists());
        assertTrue(new File(smartDir, app.getString(R.string.recently_played) + ".spl").exists());
        assertTrue(new File(smartDir, app.getString(R.string.most_played) + ".spl").exists());

        ListView list = laidOutList();
        int row = rowOf(added);
        list.performItemClick(list.getChildAt(row), row, 0);
        // the "All songs" header and the two scanned songs
        idleUntil(() -> smart.getListAdapter() != null && smart.getListAdapter().getCount() >= 3);
        // The tap opens the playlist's contents as level 1.
        assertEquals(1, smart.getLevel());
    }

    @Test
    public void aSecondSongTapAfterAPlayPlaysThatSong() throws Exception {
        int row = rowOf(app.getString(R.string.recently_added));
        laidOutList().performItemClick(laidOutList().getChildAt(row), row, 0);
        idleUntil(() -> smart.getLevel() == 1 && smart.getListAdapter() != null
                && smart.getListAdapter().getCount() == 3);
        // row 0 is "All songs"; views and ids are read before the taps
        ListView list = laidOutList();
        View first = list.getChildAt(1), second = list.getChildAt(2);
        long firstId = list.getAdapter().getItemId(1), secondId = list.getAdapter().getItemId(2);

        // Which file the first row holds is not fixed, so either name is accepted and the other
        // one is expected from the second tap.
        list.performItemClick(first, 1, firstId);
        idleUntil(() -> service.get().getQueue().getCurrentTrack() != null);
        String played = String.valueOf(service.get().getQueue().getCurrentTrack());
        assertTrue(played.endsWith("01.wav") || played.endsWith("02.wav"));
        String other = played.endsWith("01.wav") ? "02.wav" : "01.wav";
        list.performItemClick(second, 2, secondId);
        // the queue is emptied before it is refilled, so the wait is for the other song itself
        idleUntil(() -> String.valueOf(service.get().getQueue().getCurrentTrack()).endsWith(other));
    }

    @Test
    public void popupEditOpensTheEditorAndDeleteRemovesTheFile() throws Exception {
        String played = app.getString(R.string.recently_played);
        choose(rowOf(played), R.id.contextmenu_edit);
        // Edit starts SmartEditorActivity with the playlist's full file path in spl_filename.
        Intent editor = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SmartEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(new File(smartDir, played + ".spl").getPath(), editor.getStringExtra("spl_filename"));

        choose(rowOf(played), R.id.contextmenu_delete);
        // Delete removes the file and the fragment's list shrinks to two rows.
        idleUntil(() -> !new File(smartDir, played + ".spl").exists() && smart.getListAdapter() != null
                && smart.getListAdapter().getCount() == 2);
    }

    @Test
    public void editorRefusesAnEmptyRuleValueThenWritesANewPlaylist() throws Exception {
        // An intent with no extras opens the editor on a new playlist.
        ActivityController<SmartEditorActivity> edit = Robolectric.buildActivity(SmartEditorActivity.class,
                new Intent(app, SmartEditorActivity.class)).setup();
        SmartEditorActivity activity = edit.get();
        ((EditText) activity.findViewById(R.id.smart_name_text)).setText("Rock");

        // Saving with an empty rule value shows a toast and writes nothing.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertEquals(app.getString(R.string.empty_fields_are_not_allowed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(smartDir, "Rock.spl").exists());

        ((EditText) activity.findViewById(R.id.smart_value_editbox)).setText("Rock");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        idleUntil(activity::isFinishing);
        // A valid save returns RESULT_OK and writes a file named after the name field.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(new File(smartDir, "Rock.spl").exists());
        edit.destroy();
    }
}
