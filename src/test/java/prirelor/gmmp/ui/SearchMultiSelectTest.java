/*
 * Exercises SearchPresenter's multi-select actions on real, scanned files. setUp writes two tagged
 * WAVs into SearchMusic/Alb, scans their parent folder into the library, and only then binds the
 * service. search opens the search screen from the drawer, searches for zebra, waits for the list
 * adapter, and takes the presenter out by reflection. resultRows keeps only the adapter positions
 * that hold cursor rows, and the tests pass those positions to onContextMenuItem to add to a
 * playlist or to delete.
 */
package prirelor.gmmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.scanner.LibraryScanTest;
import prirelor.gmmp.events.AddToPlaylistEvent;
import prirelor.gmmp.fragments.SearchFragment;
import prirelor.gmmp.ui.presenter.SearchPresenter;

/**
 * Search multi-select: results of a search on the search screen of MainActivity, from a
 * library scanned from real files, selected and added to a playlist or deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchMultiSelectTest extends MainScreenTestBase {
    /**
     * The two track files, kept so the delete test can check that each one is gone.
     */
    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        File album = new File(Environment.getExternalStorageDirectory(), "SearchMusic/Alb");
        // Both titles contain Zebra, so the search for zebra matches exactly these two songs.
        first = AudioFiles.tagged(album, "01.wav", 1, "Band", "Alb", "Zebra one", 1, 2004, "Rock");
        second = AudioFiles.tagged(album, "02.wav", 1, "Band", "Alb", "Zebra two", 2, 2004, "Rock");
        // The library is filled from these files before the service is bound and the activity
        // started.
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", album.getParentFile());

        bindService();
    }

    /** Opens search from the drawer, searches "zebra" and waits for the two song rows. */
    private SearchPresenter search() throws Exception {
        MainActivity activity = startMain();
        ((ViewGroup) activity.findViewById(R.id.drawer_items_list)).findViewWithTag(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment fragment = (SearchFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SearchFragment.class.getName());
        fragment.search("zebra", false);

        // Results load asynchronously. The loop idles the main looper every 50 ms, for at most 100
        // passes, until the fragment has an adapter.
        for (int i = 0; i < 100 && (((ListFragment) fragment).getListAdapter() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(((ListFragment) fragment).getListAdapter());
        // presenter is private in SearchFragment, so reflection lets the tests call
        // onContextMenuItem with chosen rows directly.
        Field presenter = SearchFragment.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        return (SearchPresenter) presenter.get(fragment);
    }

    @Test
    public void addToPlaylistCollectsTheTracksOfEverySelectedRow() throws Exception {
        SearchPresenter presenter = search();
        int[] rows = resultRows();

        // The assertion expects true for the handled item. The sticky event it leaves holds the 2
        // tracks of the two song rows.
        assertTrue(presenter.onContextMenuItem(new RoboMenuItem(R.id.contextmenu_add_to_playlist), rows));

        AddToPlaylistEvent event = EventBus.getDefault().getStickyEvent(AddToPlaylistEvent.class);
        assertNotNull(event);
        assertEquals(2, event.getPlaylist(app).size());
    }

    @Test
    public void deleteAsksOnceThenDeletesTheSelectedTracks() throws Exception {
        SearchPresenter presenter = search();

        // Delete shows one confirmation dialog for all the rows. The first file still exists until
        // the positive button is clicked.
        presenter.onContextMenuItem(new RoboMenuItem(R.id.contextmenu_delete), resultRows());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(first.exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Deletion finishes asynchronously. Polling stops once both files are gone or after 100
        // passes of 50 ms.
        for (int i = 0; i < 100 && (first.exists() || second.exists()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(first.exists());
        assertFalse(second.exists());
    }

    /** The result rows: every row that is a cursor row, not a section header. */
    private int[] resultRows() {
        SearchFragment fragment = (SearchFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(SearchFragment.class.getName());
        android.widget.ListAdapter adapter = ((ListFragment) fragment).getListAdapter();
        java.util.ArrayList<Integer> rows = new java.util.ArrayList<>();
        // Items that are a Cursor are song results; any other item, such as a section header, is
        // skipped. For example, a header at 0 and songs at 1 and 2 give {1, 2}.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof android.database.Cursor) {
                rows.add(i);
            }
        }
        // Copies the boxed list into the int array that the presenter's method takes.
        int[] result = new int[rows.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = rows.get(i);
        }
        return result;
    }
}
