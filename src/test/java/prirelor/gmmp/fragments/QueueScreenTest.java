package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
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
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.adapters.QueueAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.license.LicenseValidator;

/**
 * U22 queue screen: MainActivity started on the queue, bound to the real MusicService holding three
 * files; in edit mode a row is dragged by its handle to a new place, and a row swiped away (never
 * the playing one).
 */
@RunWith(RobolectricTestRunner.class)
public class QueueScreenTest {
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
                .putBoolean("audio_gmae_enabled", false).commit();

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

    private static void touch(ListView list, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    private String queued(int i) {
        return service.get().getQueue().getTrack(i).toString();
    }

    @Test
    public void editModeRowDraggedByItsHandleMovesTheTrackInTheQueue() throws Exception {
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
        touch(list, MotionEvent.ACTION_DOWN, 20, y0);
        touch(list, MotionEvent.ACTION_MOVE, 200, y0);
        touch(list, MotionEvent.ACTION_UP, 400, y0);
        shadowOf(Looper.getMainLooper()).idle();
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
        touch(list, MotionEvent.ACTION_UP, 400, y1);

        idleUntil(() -> service.get().getQueue().getTrackCount() == 2);
        assertEquals(a.getAbsolutePath(), queued(0));
        assertEquals(c.getAbsolutePath(), queued(1));
    }
}
