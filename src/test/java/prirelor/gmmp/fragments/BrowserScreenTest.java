/*
 * Drives the folder browser of MainActivity over a scan folder with the subfolders A (a1.wav,
 * a2.wav) and B. setUp scans the files, sets the prefs so the browser opens at the scan folder,
 * opens the browser from the drawer and waits until its two folder rows show. The helpers lay out
 * the ListView so row views exist, then tap rows or open their overflow popups. The tests read the
 * adapter, the location text, the service's queue and the activity started from a popup.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.activities.TagEditorActivity;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.scanner.LibraryScanTest;

/**
 * Browse folders and browser row popup: MainActivity's folder screen over a scan folder
 * with the folders A (two files) and B; rows tapped and popups used, the result read from the
 * list, the location text, the queue and the started activity.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserScreenTest extends MainScreenTestBase {
    private BrowserFragment browser;

    @Before
    public void setUp() throws Exception {
        bindService();

        File music = new File(Environment.getExternalStorageDirectory(), "TestMusic");
        AudioFiles.wav(new File(music, "A"), "a1.wav", 1);
        AudioFiles.wav(new File(music, "A"), "a2.wav", 1);
        AudioFiles.wav(new File(music, "B"), "b1.wav", 1);
        // the library holds the files, as the quick scan of an opened folder leaves them
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);
        // With browser_start_in_playing_folder off the browser starts at the folder named in
        // file_scan_folders_string, which is the root whose two rows the wait below expects.
        prefs().putBoolean("scanner_initial_scan", true)
                .putBoolean("browser_start_in_playing_folder", false)
                .putBoolean("audio_gmae_enabled", false)
                .putString("file_scan_folders_string", music.getAbsolutePath()).commit();

        startMain();
        ((ViewGroup) controller.get().findViewById(R.id.drawer_items_list)).findViewWithTag(2).performClick();
        // The fragment is looked up inside the wait because the drawer click only schedules it;
        // the scan root shows two rows (A and B) and no back row.
        idleUntil(() -> {
            browser = (BrowserFragment) controller.get().getSupportFragmentManager()
                    .findFragmentByTag(BrowserFragment.class.getName());
            return browser != null && browser.getListAdapter() != null && browser.getListAdapter().getCount() == 2;
        });
    }

    /**
     * A ListView creates no row views until it is measured and laid out, so this fixes a 480 by
     * 800 size before getChildAt is used.
     */
    private ListView list() {
        ListView list = browser.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private String name(int row) {
        return ((File) browser.getListAdapter().getItem(row)).getName();
    }

    private void tap(int row) {
        ListView list = list();
        // The child view at the row index is passed as well, because the adapter position and the
        // visible child line up only while every row fits on screen.
        list.performItemClick(list.getChildAt(row), row, 0);
    }

    private PopupMenu popupOf(int row) {
        // Clicking the overflow button builds the popup; Robolectric's shadow hands back the
        // latest one without it having to show on screen.
        list().getChildAt(row).findViewById(R.id.listitem_overflow_button).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void folderRowOpensTheFolderTheBackRowGoesUpAndAFileRowPlays() throws Exception {
        tap(0);
        // Inside A the list has three rows: the back row at 0 and the two files after it.
        idleUntil(() -> browser.getListAdapter() != null && browser.getListAdapter().getCount() == 3);
        assertEquals("a1.wav", name(1));
        assertEquals("TestMusic > A",
                ((TextView) browser.getView().findViewById(R.id.browser_current_location_text)).getText().toString());

        // Row 0 is now the back row, so tapping it returns to the root with A and B.
        tap(0);
        idleUntil(() -> browser.getListAdapter() != null && browser.getListAdapter().getCount() == 2);
        assertEquals("B", name(1));

        tap(0);
        idleUntil(() -> browser.getListAdapter() != null && browser.getListAdapter().getCount() == 3);
        // Row 2 in A is a2.wav; tapping a file row is expected to start playback with it as the
        // current queue track.
        tap(2);
        idleUntil(() -> service.get().getQueue().getTrackCount() > 0);
        assertTrue(String.valueOf(service.get().getQueue().getCurrentTrack()).endsWith("a2.wav"));
    }

    @Test
    public void folderPopupHidesTheFileItemsEnqueuesAndOpensTheFolderTagEditor() throws Exception {
        // The queue may already hold tracks, so the check below counts from this starting number.
        int before = service.get().getQueue().getTrackCount();
        PopupMenu popup = popupOf(0);
        // A folder popup hides the song-only items such as rating and lyrics and shows the folder
        // scan item.
        assertFalse(popup.getMenu().findItem(R.id.contextmenu_rating).isVisible());
        assertFalse(popup.getMenu().findItem(R.id.contextmenu_show_lyrics).isVisible());
        assertTrue(popup.getMenu().findItem(R.id.contextmenu_scan_folder).isVisible());
        // The menu listener is called directly with the item, as a user's tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.contextmenu_enqueue));
        idleUntil(() -> service.get().getQueue().getTrackCount() == before + 2);
        // Both files of A are appended in folder order, so a2.wav lands at the last new index.
        assertTrue(service.get().getQueue().getTrack(before + 1).toString().endsWith("A/a2.wav"));

        popup = popupOf(1);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.contextmenu_tag_editor));
        Intent editor = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(TagEditorActivity.class.getName(), editor.getComponent().getClassName());
        // Row 1 is folder B; the tag editor is started for the folder with editor_type 5.
        assertEquals(5, editor.getIntExtra("editor_type", -1));
    }
}
