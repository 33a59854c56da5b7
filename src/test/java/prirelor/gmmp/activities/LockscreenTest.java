/*
 * Queues one WAV in a real MusicService, starts playback through events, then sends screen-off and
 * screen-on broadcasts and reads from the application's shadow which activities they started. The
 * lock-screen preference is turned on first, so the screen-off broadcast has something to open.
 * The service controller and the lockscreen controller are fields because tearDown destroys them
 * and clears sticky EventBus events. The service binder is registered for bindService before
 * LockscreenActivity is built, so a bind from that activity reaches this same service instance.
 */
package prirelor.gmmp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prirelor.gmmp.core.NotificationTest.song;
import static prirelor.gmmp.core.ServiceTestBase.waitFor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;

/**
 * With the lock-screen player on, the screen going off while music plays opens
 * LockscreenActivity; its unlock button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockscreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MusicService> service;
    private ActivityController<LockscreenActivity> lockscreen;

    @After
    public void tearDown() {
        if (lockscreen != null) {
            lockscreen.pause().stop().destroy();
        }
        service.destroy();
        // EventBus.getDefault() is one bus for the whole process, so sticky events from this test
        // would otherwise still be there in the next test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void screenOffWhilePlayingOpensTheLockscreenAndUnlockClosesIt() throws Exception {
        // MediaPlayer plays on the looper's clock, so the track lasts however long the test takes
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("gen_lockscreen_player", true)
                .putBoolean("audio_gmae_enabled", false).commit();
        File song = song(tmp.getRoot(), "a.wav");
        // The MediaPlayer shadow only prepares data sources it has media info for; 60000 ms of
        // length and a preparation delay of 0 keep the track playing for the rest of the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        service = Robolectric.buildService(MusicService.class).create();
        service.get().enqueueFile(song);
        // Queueing is polled rather than assumed, so playback is only started once the queue holds
        // exactly one track.
        waitFor(() -> service.get().getQueue().getTrackCount() == 1);
        // Waiting for SelectionEvent to read 2 makes sure the service has acted on the posted
        // event before any screen broadcast is sent.
        ObjectEvent.post(1);
        waitFor(() -> SelectionEvent.currentSelection() == 2);
        // Playing with the screen on opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered on the main looper, so it must run before the started activity
        // can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so the check after screen-on sees
        // only the activity started by that broadcast.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LockscreenActivity.class.getName(), started.getComponent().getClassName());

        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
        // Building from the started intent gives the activity the same extras the service sent.
        lockscreen = Robolectric.buildActivity(LockscreenActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        lockscreen.get().findViewById(R.id.lockscreen_unlock_button).performClick();
        assertTrue(lockscreen.get().isFinishing());

        // Unlocked, the screen coming back on brings it up again (lockscreen_always_on_top is on
        // by default).
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The screen-on broadcast is also delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockscreenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
