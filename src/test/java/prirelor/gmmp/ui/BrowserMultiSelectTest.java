/*
 * Drives BrowserPresenter's multi-select context actions through a Robolectric MainActivity. setUp
 * writes three WAV files into folders A and B and points the scan-folder preference at their
 * parent. openFolders opens the folder screen from the drawer, polls until both folders are
 * listed, and takes the presenter out of the fragment by reflection. Each test hands the presenter
 * positions 0 and 1 as the selection. One then checks the sticky AddToPlaylistEvent and the
 * activity it starts; the other checks the confirmation dialog and that both folders are deleted.
 */
package prirelor.gmmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.FragmentHolderActivity;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.events.AddToPlaylistEvent;
import prirelor.gmmp.fragments.BrowserFragment;
import prirelor.gmmp.ui.presenter.BrowserPresenter;

/**
 * Browser multi-select: two folders of the music folder selected on the folder screen of
 * MainActivity, then "add to playlist" or "delete" chosen from the selection menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserMultiSelectTest extends MainScreenTestBase {
    private File music;

    @Before
    public void setUp() throws Exception {
        bindService();

        music = new File(Environment.getExternalStorageDirectory(), "TestMusic");
        AudioFiles.wav(new File(music, "A"), "a1.wav", 1);
        AudioFiles.wav(new File(music, "A"), "a2.wav", 1);
        AudioFiles.wav(new File(music, "B"), "b1.wav", 1);
        // The scan folder is TestMusic, so its subfolders A and B are the rows that the tests
        // select as positions 0 and 1.
        prefs().putString("file_scan_folders_string", music.getAbsolutePath()).commit();
    }

    /** Opens the folder screen from the drawer and waits until it lists the two folders. */
    private BrowserPresenter openFolders() throws Exception {
        MainActivity activity = startMain();
        ((ViewGroup) activity.findViewById(R.id.drawer_items_list)).findViewWithTag(2).performClick();

        // Loading is asynchronous. Each pass drains the main looper, looks the fragment up by its
        // class-name tag, and stops once its adapter has at least two rows. After 100 passes of 50
        // ms, about 5 s, it falls through to the checks below.
        ListFragment fragment = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName());
            ListAdapter adapter = fragment != null ? fragment.getListAdapter() : null;
            if (adapter != null && adapter.getCount() >= 2) {
                break;
            }
            Thread.sleep(50);
        }
        ListAdapter adapter = fragment.getListAdapter();
        // The order A then B is what the selection {0, 1} in both tests relies on to mean both
        // folders.
        assertEquals("A", ((File) adapter.getItem(0)).getName());
        assertEquals("B", ((File) adapter.getItem(1)).getName());
        // presenter is private in BrowserFragment, so reflection reaches it and the tests can call
        // onContextItemSelected with chosen positions directly.
        Field presenter = BrowserFragment.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        return (BrowserPresenter) presenter.get(fragment);
    }

    @Test
    public void addToPlaylistCollectsTheTracksOfEverySelectedFolder() throws Exception {
        BrowserPresenter presenter = openFolders();

        // Positions 0 and 1 select both folders, and the assertion expects true for the handled
        // add-to-playlist item.
        assertTrue(presenter.onContextItemSelected(new RoboMenuItem(R.id.contextmenu_add_to_playlist), new int[]{0, 1}));

        // The event is read back as a sticky event, so it is still there after the presenter
        // posted it. Its 3 tracks are a1 and a2 from A plus b1 from B.
        AddToPlaylistEvent event = EventBus.getDefault().getStickyEvent(AddToPlaylistEvent.class);
        assertNotNull(event);
        assertEquals(3, event.getPlaylist(app).size());
        // Adding to a playlist also starts FragmentHolderActivity with the fragment_type extra
        // SavePlaylistFragment.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FragmentHolderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("SavePlaylistFragment", started.getStringExtra("fragment_type"));
    }

    @Test
    public void deleteAsksOnceThenDeletesEverySelectedFolder() throws Exception {
        BrowserPresenter presenter = openFolders();

        // Delete shows one confirmation dialog for the whole selection. Folder A still existing
        // before the click shows that nothing is deleted until the positive button is pressed.
        presenter.onContextItemSelected(new RoboMenuItem(R.id.contextmenu_delete), new int[]{0, 1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(new File(music, "A").exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Deletion finishes asynchronously. The loop drains the main looper every 50 ms until both
        // folders are gone or 100 passes have run.
        for (int i = 0; i < 100 && (new File(music, "A").exists() || new File(music, "B").exists()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(new File(music, "A").exists());
        assertFalse(new File(music, "B").exists());
    }
}
