/*
 * Exercises the queue screen of MainActivity against the real MusicService: dragging, swiping, row
 * popups, the multi-select action bar and the options menu. setUp sets the starting view and a
 * playlist storage folder under tmp/lists, creates a, b and c in one folder and queues them in
 * that order. It then starts the activity and waits until the QueueFragment shows three rows.
 * Tests that need a playing track post ObjectEvent 1 and wait for the adapter's playing position
 * and the 60000 ms duration. Results are read back from the service's queue, the preferences, the
 * sticky AddToPlaylistEvent or the saved .m3u file.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.adapters.QueueAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.events.AddToPlaylistEvent;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.input.ActionModeCallback;
import prirelor.gmmp.util.PreferenceUtil;

/**
 * Queue screen (and add to playlist from its action bar): MainActivity started on the
 * queue, bound to the real MusicService holding three files; in edit mode a row is dragged by its
 * handle to a new place, and a row swiped away (never the playing one); the row popup, the action
 * bar and the menu items, their result read from the queue, the prefs and the written playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueScreenTest extends MainScreenTestBase {
    private QueueFragment queue;
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        prefs().putBoolean("scanner_initial_scan", true)
                .putString("ui_starting_view", "0")
                .putBoolean("audio_gmae_enabled", false)
                .putString("playlist_storage_path", tmp.getRoot().getAbsolutePath() + "/lists").commit();

        File music = tmp.newFolder("Music");
        a = AudioFiles.tagged(music, "a.wav", 1, "Alpha", "First", "One", 1, 2001, "Rock");
        b = AudioFiles.tagged(music, "b.wav", 1, "Alpha", "First", "Two", 2, 2001, "Rock");
        c = AudioFiles.tagged(music, "c.wav", 1, "Alpha", "First", "Three", 3, 2001, "Rock");

        bindService();
        enqueue(a, b, c);

        startMain();
        idleUntil(() -> {
            queue = (QueueFragment) controller.get().getSupportFragmentManager()
                    .findFragmentByTag(QueueFragment.class.getName());
            // The fragment is looked up by its class-name tag inside the wait, because it may not
            // be attached yet when startMain returns.
            return queue != null && queue.getListAdapter() != null && queue.getListAdapter().getCount() == 3;
        });
    }

    private ListView laidOutList() {
        // The list is measured and laid out at 480 by 800 so that all three rows exist as child
        // views with positions for touches and popups.
        ListView list = queue.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void touch(ListView list, int action, float x, float y) {
        // Builds each event with the current uptime and recycles it after dispatch.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    private String queued(int i) {
        // Gives the path of queue entry i as text, so it can be compared with a file's absolute
        // path.
        return service.get().getQueue().getTrack(i).toString();
    }

    @Test
    public void editModeRowDraggedByItsHandleMovesTheTrackInTheQueue() throws Exception {
        // The drag handles only show in edit mode, which is why the test checks below that the
        // picker is VISIBLE before dragging.
        queue.onOptionsItemSelected(new RoboMenuItem(R.id.menu_playlist_edit_mode));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = laidOutList();

        View handle = list.getChildAt(0).findViewById(R.id.picker);
        assertEquals(View.VISIBLE, handle.getVisibility());
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y0 = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
        float y2 = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y0);
        touch(list, MotionEvent.ACTION_MOVE, x, y2);
        touch(list, MotionEvent.ACTION_UP, x, y2);

        // Dragging row 0 (a) onto row 2 is expected to give the order b, c, a.
        idleUntil(() -> queued(2).equals(a.getAbsolutePath()));
        assertEquals(b.getAbsolutePath(), queued(0));
        assertEquals(c.getAbsolutePath(), queued(1));
    }

    @Test
    public void playingRowIsNotSwipedAway() throws Exception {
        ObjectEvent.post(1);
        idleUntil(() -> ((QueueAdapter) queue.getListAdapter()).getPlayingPosition() == 0
                && service.get().getPlayerDuration() == 60000);
        ListView list = laidOutList();
        float y0 = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
        // A horizontal swipe across row 0 from x 20 to 400, the same gesture that removes row 1 in
        // the next test.
        touch(list, MotionEvent.ACTION_DOWN, 20, y0);
        touch(list, MotionEvent.ACTION_MOVE, 200, y0);
        touch(list, MotionEvent.ACTION_UP, 400, y0);
        shadowOf(Looper.getMainLooper()).idle();
        // The idle and the sleep let any removal happen, so both counts staying at 3 shows that
        // the playing row was kept.
        Thread.sleep(200);

        assertEquals(3, service.get().getQueue().getTrackCount());
        assertEquals(3, queue.getListAdapter().getCount());
    }

    @Test
    public void rowSwipedAwayLeavesTheQueue() throws Exception {
        ListView list = laidOutList();
        float y1 = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 20, y1);
        touch(list, MotionEvent.ACTION_MOVE, 200, y1);
        // Swiping row 1 removes b and leaves a and c in their first order.
        touch(list, MotionEvent.ACTION_UP, 400, y1);

        idleUntil(() -> service.get().getQueue().getTrackCount() == 2);
        assertEquals(a.getAbsolutePath(), queued(0));
        assertEquals(c.getAbsolutePath(), queued(1));
    }

    private PopupMenu popupOfRow(int row) {
        laidOutList().getChildAt(row).findViewById(R.id.listitem_overflow_button).performClick();
        // Clicking the overflow button opens a popup, and the latest popup Robolectric recorded is
        // taken to be that row's popup.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private void choose(PopupMenu popup, int id) {
        // Calls the popup's listener directly with the item found by id, as a tap on that item
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void rowPopupPlaysPlaysNextAndRemovesItsRow() throws Exception {
        ObjectEvent.post(1);
        idleUntil(() -> ((QueueAdapter) queue.getListAdapter()).getPlayingPosition() == 0
                && service.get().getPlayerDuration() == 60000);

        // With a playing at position 0, row 1 is already next, so play next is hidden on it and
        // shown only on row 2.
        assertFalse(popupOfRow(1).getMenu().findItem(R.id.contextmenu_play_next).isVisible());
        PopupMenu popup = popupOfRow(2);
        assertTrue(popup.getMenu().findItem(R.id.contextmenu_play_next).isVisible());
        choose(popup, R.id.contextmenu_play_next);
        // Play next on c moves it to index 1, giving a, c, b; removing row 2 then drops b and
        // leaves a, c.
        idleUntil(() -> queued(1).equals(c.getAbsolutePath()));

        choose(popupOfRow(2), R.id.contextmenu_queue_remove);
        idleUntil(() -> service.get().getQueue().getTrackCount() == 2);
        assertEquals(a.getAbsolutePath(), queued(0));
        assertEquals(c.getAbsolutePath(), queued(1));

        choose(popupOfRow(1), R.id.contextmenu_queue_play);
        // The play item on row 1 makes c the current track.
        idleUntil(() -> String.valueOf(service.get().getCurrentTrack()).equals(c.getAbsolutePath()));
    }

    /** The queue's multi-select action bar, as the list's choice mode drives it. */
    private ActionModeCallback selectionCallback() throws Exception {
        // choiceModeListener is private and is read by reflection to reach the callback that the
        // list's choice mode drives.
        Field field = QueueFragment.class.getDeclaredField("choiceModeListener");
        field.setAccessible(true);
        return (ActionModeCallback) field.get(queue);
    }

    private static void chooseAction(ActionModeCallback callback, int id) throws Exception {
        // The callback's private actionMode is read so that onActionItemClicked gets the live
        // mode, just as a tap in the action bar would pass it.
        Field mode = ActionModeCallback.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        callback.onActionItemClicked((ActionMode) mode.get(callback), new RoboMenuItem(id));
    }

    @Test
    public void selectedRowsAreRemovedFromTheActionBar() throws Exception {
        ListView list = laidOutList();
        list.setItemChecked(1, true);
        // Checking rows in the list's choice mode is what starts the action mode, so the callback
        // is active before any action is chosen.
        list.setItemChecked(2, true);
        ActionModeCallback callback = selectionCallback();
        assertTrue(callback.isActive());

        chooseAction(callback, R.id.contextmenu_queue_remove);
        idleUntil(() -> service.get().getQueue().getTrackCount() == 1);
        assertEquals(a.getAbsolutePath(), queued(0));
        // After the removal only a is left, and the action mode has ended.
        assertFalse(callback.isActive());
    }

    @Test
    public void selectedRowsGoToThePlaylistPicker() throws Exception {
        ListView list = laidOutList();
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        ActionModeCallback callback = selectionCallback();

        chooseAction(callback, R.id.contextmenu_add_to_playlist);
        Intent picker = shadowOf(controller.get()).getNextStartedActivity();
        // The picker is told to show SavePlaylistFragment, and the tracks travel in a sticky
        // AddToPlaylistEvent and not in the intent.
        assertEquals("SavePlaylistFragment", picker.getStringExtra("fragment_type"));
        java.util.ArrayList tracks = EventBus.getDefault().getStickyEvent(AddToPlaylistEvent.class).getPlaylist(controller.get());
        assertEquals(2, tracks.size());
        assertEquals(a.getAbsolutePath(), tracks.get(0).toString());
        // The event holds only the checked rows, a and c, in queue order.
        assertEquals(c.getAbsolutePath(), tracks.get(1).toString());
    }

    @Test
    public void menuTogglesEditModeRandomizesAndClearsKeepingThePlayingTrack() throws Exception {
        queue.onOptionsItemSelected(new RoboMenuItem(R.id.menu_playlist_edit_mode));
        // Each check uses a default opposite to the expected value, so a preference that was never
        // written cannot make it pass.
        assertTrue(PreferenceUtil.getBoolean(controller.get(), "playlist_edit_mode_enabled", false));
        queue.onOptionsItemSelected(new RoboMenuItem(R.id.menu_playlist_edit_mode));
        assertFalse(PreferenceUtil.getBoolean(controller.get(), "playlist_edit_mode_enabled", true));

        queue.onOptionsItemSelected(new RoboMenuItem(R.id.menu_playlist_randomize));
        Thread.sleep(300);
        java.util.Set<String> left = new java.util.HashSet<>();
        for (int i = 0; i < 3; i++) left.add(queued(i));
        // Randomize must keep all three tracks with no duplicates or losses, whatever order it
        // picks; the 300 ms sleep gives it time to finish.
        assertEquals(3, left.size());

        ObjectEvent.post(1);
        idleUntil(() -> SelectionEvent.currentSelection() == 2 && service.get().getPlayerDuration() == 60000);
        String playing = String.valueOf(service.get().getCurrentTrack());
        queue.onOptionsItemSelected(new RoboMenuItem(R.id.menu_playlist_clear));
        idleUntil(() -> service.get().getQueue().getTrackCount() == 1);
        // Clear leaves a single entry, the track that was playing before it, at index 0.
        assertEquals(playing, queued(0));
    }

    @Test
    public void saveWritesTheQueueToANamedPlaylist() throws Exception {
        queue.onOptionsItemSelected(new RoboMenuItem(R.id.menu_playlist_save));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("Saved");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File m3u = new File(tmp.getRoot(), "lists/Saved.m3u");
        // The file is written to lists/Saved.m3u under the playlist_storage_path set in setUp.
        idleUntil(m3u::exists);
        String written = new String(java.nio.file.Files.readAllBytes(m3u.toPath()));
        // The saved file must list a, b, c in queue order, and the contains check stops a missing
        // a.wav (index -1) from passing.
        assertTrue(written, written.indexOf("a.wav") < written.indexOf("b.wav")
                && written.indexOf("b.wav") < written.indexOf("c.wav") && written.contains("a.wav"));
    }
}
