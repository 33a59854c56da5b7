/*
 * Drives the now-playing controls of a running MainActivity and checks what they do to the bound
 * MusicService, the preferences and the metadata text views. Before each test, setUp commits the
 * preferences, creates three tagged tracks (a and b in folder One, c in folder Two), binds the
 * service, queues them in that order and only then starts the activity, so the service and the
 * screen both start from those values. Most tests first call startPlaying, because seeking,
 * skipping and the slot text need a prepared 60000 ms track. Each check then waits on the service
 * or on the views.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.util.PreferenceUtil;

/**
 * Now-playing display, media controls and gestures: MainActivity bound to the real
 * MusicService holding three tagged files in two folders; the controls are clicked and the result
 * read from the service, the prefs and the slot views.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingControlsTest extends MainScreenTestBase {
    private NowPlayingFragment nowPlaying;
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        prefs().putBoolean("scanner_initial_scan", true)
                .putBoolean("audio_gmae_enabled", false)
                .putBoolean("np_media_controls_seek_buttons", true)
                .putString("np_metadata_slot4_2", "23")
                .putString("np_metadata_custom1", "%tn%. %tr% (%yr%)")
                .putString("np_metadata_slot5_2", "3")
                .putString("file_scan_folders_string", tmp.getRoot().getAbsolutePath()).commit();

        // The two folders give the long-press skips something to act on: a folder skip from a must
        // pass over b, which shares its folder, and land on c.
        File one = tmp.newFolder("One");
        File two = tmp.newFolder("Two");
        a = AudioFiles.tagged(one, "a.wav", 1, "Alpha", "First", "Uno", 1, 2001, "Rock");
        b = AudioFiles.tagged(one, "b.wav", 1, "Alpha", "First", "Dos", 2, 2001, "Rock");
        c = AudioFiles.tagged(two, "c.wav", 1, "Beta", "Second", "Tres", 1, 2002, "Jazz");

        bindService();
        enqueue(a, b, c);

        startMain();
        nowPlaying = (NowPlayingFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.now_playing_fragment);
    }

    /**
     * Searches only the now-playing fragment's own view, so ids are looked up inside that
     * fragment.
     */
    private View control(int id) {
        return nowPlaying.getView().findViewById(id);
    }

    private void click(int id) {
        control(id).performClick();
        // Idling the main looper runs the work the click posted, so the checks that follow see its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String playing() {
        // String.valueOf turns a null current track into the text "null", so the equals checks
        // made while waiting never throw.
        return String.valueOf(service.get().getCurrentTrack());
    }

    private void startPlaying() throws InterruptedException {
        click(R.id.media_controls_playpause);
        // Waiting for the 60000 ms duration as well as the selection makes sure the player is
        // prepared before any test seeks or reads the position.
        idleUntil(() -> SelectionEvent.currentSelection() == 2 && service.get().getPlayerDuration() == 60000);
    }

    private String slot(int i) throws Exception {
        // metadataViews is private, so it is read by reflection; i is a zero-based index into that
        // list of slot TextViews.
        Field views = NowPlayingFragment.class.getDeclaredField("metadataViews");
        views.setAccessible(true);
        return String.valueOf(((TextView) ((ArrayList) views.get(nowPlaying)).get(i)).getText());
    }

    @Test
    public void slotsShowTheirFieldsAndTheCustomFormatOfThePlayingTrack() throws Exception {
        startPlaying();
        // The slots fill in after playback starts, so the test waits for two of them before it
        // reads the rest directly.
        idleUntil(() -> {
            try {
                // The custom format "%tn%. %tr% (%yr%)" applied to a (track 1, title Uno, year
                // 2001) is expected to give "1. Uno (2001)".
                return "Uno".equals(slot(0)) && "1. Uno (2001)".equals(slot(3));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Alpha", slot(1));
        assertEquals("First", slot(2));
        assertEquals("Rock", slot(4));
    }

    @Test
    public void playPauseTogglesAndItsLongPressStops() throws Exception {
        startPlaying();
        click(R.id.media_controls_playpause);
        // The test expects selection 2 after startPlaying, 1 after the second click, and 0 after
        // the long press below.
        idleUntil(() -> SelectionEvent.currentSelection() == 1);

        control(R.id.media_controls_playpause).performLongClick();
        idleUntil(() -> SelectionEvent.currentSelection() == 0);
    }

    @Test
    public void skipButtonsMoveThroughTheQueueAndTheirLongPressByFolder() throws Exception {
        startPlaying();
        click(R.id.media_controls_skip_forward);
        idleUntil(() -> playing().equals(b.getAbsolutePath()));
        click(R.id.media_controls_skip_back);
        idleUntil(() -> playing().equals(a.getAbsolutePath()));

        // From a, the folder skip forward is expected to pass over b and reach c; the folder skip
        // back from c may land on either track of folder One.
        control(R.id.media_controls_skip_forward).performLongClick();
        idleUntil(() -> playing().equals(c.getAbsolutePath()));
        control(R.id.media_controls_skip_back).performLongClick();
        idleUntil(() -> playing().equals(a.getAbsolutePath()) || playing().equals(b.getAbsolutePath()));
    }

    @Test
    public void seekBarAndSeekButtonsMoveThePositionAndTheTimesFollow() throws Exception {
        startPlaying();
        SeekBar bar = (SeekBar) control(R.id.media_controls_seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is called by hand around setProgress so that the change counts as a user
        // drag that ends in a seek.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(500);
        listener.onStopTrackingTouch(bar);
        // Progress 500 is expected to land between 30000 and 31000 ms of the 60000 ms track, which
        // is halfway.
        idleUntil(() -> service.get().getPlayerPosition() >= 30000);
        assertTrue(service.get().getPlayerPosition() < 31000);

        click(R.id.media_controls_seek_forward);
        // Seek forward from at least 30000 ms must reach 35000 ms or more, and seek back must
        // bring the position under 31000 ms again.
        idleUntil(() -> service.get().getPlayerPosition() >= 35000);
        click(R.id.media_controls_seek_back);
        idleUntil(() -> service.get().getPlayerPosition() < 31000);

        TextView total = (TextView) control(R.id.media_controls_total_time);
        idleUntil(() -> "01:00".equals(total.getText().toString()));
        prefs().putString("np_show_time_remaining2", "2").commit();
        // Once this preference changes, the total-time label is expected to switch from "01:00" to
        // a negative remaining time of under a minute.
        idleUntil(() -> total.getText().toString().startsWith("-00:"));
    }

    @Test
    public void shuffleAndRepeatButtonsChangeTheirModes() throws Exception {
        // The old shuffle value is saved first, so the check only needs the click to change it,
        // whatever the new value is.
        String shuffle = PreferenceUtil.getString(app, "gen_shuffle_mode", "0");
        click(R.id.media_controls_shuffle);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!shuffle.equals(PreferenceUtil.getString(app, "gen_shuffle_mode", "0")));

        click(R.id.media_controls_repeat);
        // Starting from the default "0", each repeat click is expected to step the preference on,
        // first to "1" and then to "2".
        idleUntil(() -> "1".equals(PreferenceUtil.getString(app, "gen_repeat_mode", "0")));
        click(R.id.media_controls_repeat);
        idleUntil(() -> "2".equals(PreferenceUtil.getString(app, "gen_repeat_mode", "0")));
    }

    /**
     * Sends DOWN, MOVE to the midpoint, and UP within 20 ms at a fixed y of 100, making a fast
     * horizontal swipe from fromX to toX.
     */
    private void fling(View area, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void flingsOnTheTouchAreaSkipAndTheGesturePrefTurnsThemOff() throws Exception {
        startPlaying();
        View area = control(R.id.now_playing_touch_area);
        // A right-to-left fling is expected to skip forward (a to b), and a left-to-right fling to
        // skip back (b to a).
        fling(area, 400, 10);
        idleUntil(() -> playing().equals(b.getAbsolutePath()));
        fling(area, 10, 400);
        idleUntil(() -> playing().equals(a.getAbsolutePath()));

        prefs().putBoolean("np_gesture_support", false).commit();
        fling(area, 400, 10);
        // The sleep and the idle give any skip time to happen, so the unchanged track shows the
        // fling was ignored and not just late.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getAbsolutePath(), playing());
    }
}
