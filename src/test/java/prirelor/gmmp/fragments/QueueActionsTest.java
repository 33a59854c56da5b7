package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.adapters.QueueAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.events.AddToPlaylistEvent;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.input.ActionModeCallback;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.license.LicenseValidator;

/**
 * U22 queue screen actions (and U25 add to playlist from its action bar): MainActivity on the queue, bound to the real MusicService holding
 * three files; the row popup, the action bar, the menu items, the result read from the queue, the
 * prefs and the written playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueActionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceController<MusicService> service;
    private ActivityController<MainActivity> controller;
    private QueueFragment queue;
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field trialManager = LicenseValidator.class.getDeclaredField("trialManager");
        trialManager.setAccessible(true);
        trialManager.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestLibrary.open(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("scanner_initial_scan", true)
                .putString("ui_starting_view", "0")
                .putBoolean("audio_gmae_enabled", false)
                .putString("playlist_storage_path", tmp.getRoot().getAbsolutePath() + "/lists").commit();

        File music = tmp.newFolder("Music");
        a = AudioFiles.tagged(music, "a.wav", 1, "Alpha", "First", "One", 1, 2001, "Rock");
        b = AudioFiles.tagged(music, "b.wav", 1, "Alpha", "First", "Two", 2, 2001, "Rock");
        c = AudioFiles.tagged(music, "c.wav", 1, "Alpha", "First", "Three", 3, 2001, "Rock");
        for (File f : new File[]{a, b, c}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }

        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
        for (File f : new File[]{a, b, c}) {
            service.get().enqueueFile(f);
        }
        idleUntil(() -> service.get().getQueue().getTrackCount() == 3);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> {
            queue = (QueueFragment) controller.get().getSupportFragmentManager()
                    .findFragmentByTag(QueueFragment.class.getName());
            return queue != null && queue.getListAdapter() != null && queue.getListAdapter().getCount() == 3;
        });
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        service.destroy();
        EventBus.getDefault().removeAllStickyEvents();
        DataManager.getInstance().setDatabase(null);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private ListView laidOutList() {
        ListView list = queue.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private String queued(int i) {
        return service.get().getQueue().getTrack(i).toString();
    }

    private PopupMenu popupOfRow(int row) {
        laidOutList().getChildAt(row).findViewById(R.id.listitem_overflow_button).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private void choose(PopupMenu popup, int id) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void rowPopupPlaysPlaysNextAndRemovesItsRow() throws Exception {
        ObjectEvent.post(1);
        idleUntil(() -> ((QueueAdapter) queue.getListAdapter()).getPlayingPosition() == 0
                && service.get().getPlayerDuration() == 60000);

        assertFalse(popupOfRow(1).getMenu().findItem(R.id.contextmenu_play_next).isVisible());
        PopupMenu popup = popupOfRow(2);
        assertTrue(popup.getMenu().findItem(R.id.contextmenu_play_next).isVisible());
        choose(popup, R.id.contextmenu_play_next);
        idleUntil(() -> queued(1).equals(c.getAbsolutePath()));

        choose(popupOfRow(2), R.id.contextmenu_queue_remove);
        idleUntil(() -> service.get().getQueue().getTrackCount() == 2);
        assertEquals(a.getAbsolutePath(), queued(0));
        assertEquals(c.getAbsolutePath(), queued(1));

        choose(popupOfRow(1), R.id.contextmenu_queue_play);
        idleUntil(() -> String.valueOf(service.get().getCurrentTrack()).equals(c.getAbsolutePath()));
    }

    @Test
    public void selectedRowsAreRemovedFromTheActionBar() throws Exception {
        ListView list = laidOutList();
        list.setItemChecked(1, true);
        list.setItemChecked(2, true);
        Field field = QueueFragment.class.getDeclaredField("choiceModeListener");
        field.setAccessible(true);
        ActionModeCallback callback = (ActionModeCallback) field.get(queue);
        Field modeField = ActionModeCallback.class.getDeclaredField("actionMode");
        modeField.setAccessible(true);
        assertTrue(callback.isActive());

        callback.onActionItemClicked((ActionMode) modeField.get(callback), new RoboMenuItem(R.id.contextmenu_queue_remove));
        idleUntil(() -> service.get().getQueue().getTrackCount() == 1);
        assertEquals(a.getAbsolutePath(), queued(0));
        assertFalse(callback.isActive());
    }

    @Test
    public void selectedRowsGoToThePlaylistPicker() throws Exception {
        ListView list = laidOutList();
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        Field field = QueueFragment.class.getDeclaredField("choiceModeListener");
        field.setAccessible(true);
        ActionModeCallback callback = (ActionModeCallback) field.get(queue);
        Field modeField = ActionModeCallback.class.getDeclaredField("actionMode");
        modeField.setAccessible(true);

        callback.onActionItemClicked((ActionMode) modeField.get(callback), new RoboMenuItem(R.id.contextmenu_add_to_playlist));
        Intent picker = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("SavePlaylistFragment", picker.getStringExtra("fragment_type"));
        java.util.ArrayList tracks = EventBus.getDefault().getStickyEvent(AddToPlaylistEvent.class).getPlaylist(controller.get());
        assertEquals(2, tracks.size());
        assertEquals(a.getAbsolutePath(), tracks.get(0).toString());
        assertEquals(c.getAbsolutePath(), tracks.get(1).toString());
    }

    @Test
    public void menuTogglesEditModeRandomizesAndClearsKeepingThePlayingTrack() throws Exception {
        queue.onOptionsItemSelected(new RoboMenuItem(R.id.menu_playlist_edit_mode));
        assertTrue(PreferenceUtil.getBoolean2(controller.get(), "playlist_edit_mode_enabled", false));
        queue.onOptionsItemSelected(new RoboMenuItem(R.id.menu_playlist_edit_mode));
        assertFalse(PreferenceUtil.getBoolean2(controller.get(), "playlist_edit_mode_enabled", true));

        queue.onOptionsItemSelected(new RoboMenuItem(R.id.menu_playlist_randomize));
        Thread.sleep(300);
        java.util.Set<String> left = new java.util.HashSet<>();
        for (int i = 0; i < 3; i++) left.add(queued(i));
        assertEquals(3, left.size());

        ObjectEvent.post(1);
        idleUntil(() -> SelectionEvent.currentSelection() == 2 && service.get().getPlayerDuration() == 60000);
        String playing = String.valueOf(service.get().getCurrentTrack());
        queue.onOptionsItemSelected(new RoboMenuItem(R.id.menu_playlist_clear));
        idleUntil(() -> service.get().getQueue().getTrackCount() == 1);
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
        idleUntil(m3u::exists);
        String written = new String(java.nio.file.Files.readAllBytes(m3u.toPath()));
        assertTrue(written, written.indexOf("a.wav") < written.indexOf("b.wav")
                && written.indexOf("b.wav") < written.indexOf("c.wav") && written.contains("a.wav"));
    }
}
