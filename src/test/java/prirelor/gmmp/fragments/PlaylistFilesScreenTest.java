/*
 * Checks the popup menu and options menu of the playlists screen against real files on disk and
 * the service's queue. setUp writes two tracks into Music, plus mix.m3u (01.wav then 02.wav) and
 * other.pls (02.wav only). It scans that folder, points playlist storage at it, starts
 * MainActivity on the playlists screen and waits until the PlaylistsFragment shows both playlists.
 * The helper choose lays out the list, finds a playlist's row by the end of its file uri, opens
 * that row's overflow popup and calls the popup's listener with the chosen item. When an item asks
 * for confirmation, positive presses OK and runs the posted work.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.scanner.LibraryScanTest;

/**
 * Playlist files screen: MainActivity on the playlists screen over a library scanned from a
 * folder with two tracks and the playlists mix.m3u and other.pls; the row popup and the menu are
 * used and the queue and the files on disk read back.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistFilesScreenTest extends MainScreenTestBase {
    private PlaylistsFragment playlists;
    private File music, m3u, pls, one, two;

    @Before
    public void setUp() throws Exception {
        music = tmp.newFolder("Music");
        one = AudioFiles.tagged(music, "01.wav", 1, "Band", "Alb", "First", 1, 2004, "Rock");
        two = AudioFiles.tagged(music, "02.wav", 1, "Band", "Alb", "Second", 2, 2004, "Rock");
        m3u = new File(music, "mix.m3u");
        try (FileWriter w = new FileWriter(m3u)) {
            w.write("01.wav\n02.wav\n");
        }
        pls = new File(music, "other.pls");
        try (FileWriter w = new FileWriter(pls)) {
            w.write("[playlist]\nFile1=02.wav\nNumberOfEntries=1\n");
        }
        // The scan runs before the preferences are set and the activity starts, so the two
        // playlists are already in the library when the screen first loads.
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);
        prefs().putBoolean("scanner_initial_scan", true)
                .putBoolean("audio_gmae_enabled", false)
                .putString("playlist_storage_path", music.getAbsolutePath())
                .putString("ui_starting_view", "6").commit();

        bindService();
        startMain();
        idleUntil(() -> {
            playlists = (PlaylistsFragment) controller.get().getSupportFragmentManager()
                    .findFragmentByTag(PlaylistsFragment.class.getName());
            return playlists != null && playlists.getListAdapter() != null
                    && playlists.getListAdapter().getCount() == 2;
        });
    }

    /** The row of the named playlist, its popup opened and the item chosen. */
    private void choose(String name, int id) throws Exception {
        ListView list = playlists.getListView();
        // Without a measure and a layout the ListView has no child rows, so getChildAt and the
        // overflow buttons would not exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        int row = -1;
        // The loop reads the adapter at child positions, which works here because the list was
        // just laid out from the top and both rows fit. If two rows match, the last one wins. If
        // none match, row stays -1, getChildAt returns null and the click throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.database.Cursor c = (android.database.Cursor) list.getAdapter().getItem(i);
            if (c.getString(c.getColumnIndex("playlist_file_uri")).endsWith(name)) {
                row = i;
            }
        }
        list.getChildAt(row).findViewById(R.id.listitem_overflow_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    private static void positive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work the OK button posted, such as a file operation, is
        // done before the caller checks the disk.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enqueueBoth() throws InterruptedException {
        // two is queued before one, the reverse of mix.m3u, so a saved file listing 02.wav first
        // proves the save followed the queue.
        service.get().enqueueFile(two);
        service.get().enqueueFile(one);
        idleUntil(() -> service.get().getQueue().getTrackCount() == 2);
    }

    @Test
    public void popupPlayLoadsThePlaylistIntoTheQueue() throws Exception {
        choose("mix.m3u", R.id.contextmenu_play);
        idleUntil(() -> service.get().getQueue().getTrackCount() == 2);
        // The first queued track must be 01.wav, the first entry of mix.m3u.
        assertEquals(one.getAbsolutePath(), service.get().getQueue().getTrack(0).toString());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("mix.m3u"));
    }

    @Test
    public void renameMovesTheFileAndATakenNameGetsACounter() throws Exception {
        choose("mix.m3u", R.id.contextmenu_rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("other");
        positive(dialog);

        // Renaming to "other" keeps the .m3u extension: mix.m3u becomes other.m3u.
        assertFalse(m3u.exists());
        assertTrue(new File(music, "other.m3u").exists());
        idleUntil(() -> playlists.getListAdapter().getCount() == 2);

        choose("other.pls", R.id.contextmenu_rename);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("other");
        positive(dialog);
        // When the same name is asked for the .pls file, the test expects other0.pls and not
        // other.pls.
        assertTrue(new File(music, "other0.pls").exists());
    }

    @Test
    public void saveQueueToOverwritesAnM3uAndRefusesOtherTypes() throws Exception {
        enqueueBoth();
        choose("mix.m3u", R.id.contextmenu_save_to);
        positive(ShadowAlertDialog.getLatestAlertDialog());
        String saved = new String(Files.readAllBytes(m3u.toPath()));
        // After the overwrite, 02.wav must come before 01.wav, the queue's order and not the old
        // file's order.
        assertTrue(saved, saved.indexOf("02.wav") >= 0 && saved.indexOf("02.wav") < saved.indexOf("01.wav"));

        choose("other.pls", R.id.contextmenu_save_to);
        // For the .pls file no overwrite happens. Instead the dialog shows the
        // overwrite_playlist_error text.
        assertEquals(playlists.getString(R.string.overwrite_playlist_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndNewCreatesAnEmptyOne() throws Exception {
        choose("other.pls", R.id.contextmenu_delete);
        // The file must still exist while the dialog is open, which shows that delete waits for
        // confirmation.
        assertTrue(pls.exists());
        positive(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(pls.exists());
        idleUntil(() -> playlists.getListAdapter().getCount() == 1);

        playlists.onOptionsItemSelected(new RoboMenuItem(R.id.menu_playlist_new));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Fresh");
        positive(dialog);
        // A new playlist named "Fresh" is expected to be written as Fresh.m3u in the storage
        // folder.
        assertTrue(new File(music, "Fresh.m3u").exists());
        idleUntil(() -> playlists.getListAdapter().getCount() == 2);
    }

    @Test
    public void deletingBothSelectedPlaylistsRemovesBothFiles() throws Exception {
        // Calls the presenter straight away with positions 0 and 1 selected, as the action bar
        // would, and skips building a real selection on the list.
        playlists.presenter.handleSelectionMenu(new RoboMenuItem(R.id.contextmenu_delete), 0, new int[] {0, 1});
        positive(ShadowAlertDialog.getLatestAlertDialog());
        idleUntil(() -> !m3u.exists() && !pls.exists() && playlists.getListAdapter() != null
                && playlists.getListAdapter().getCount() == 0);
    }
}
