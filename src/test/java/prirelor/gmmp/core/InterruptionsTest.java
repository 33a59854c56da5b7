/*
 * Starts MusicService with two queued files playing, after fixing the preferences that decide how
 * it reacts to plug, Bluetooth, call and volume events. Each test then sends a broadcast as the
 * system would, or changes the telephony shadow's call state, and polls the service's play-state
 * selection or the music stream volume. Unlike the other test classes, waitFor here moves the main
 * looper's clock by 10 ms each round, so delayed tasks come due. The preferences must be committed
 * before create(), so the service starts with them.
 */
package prirelor.gmmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.events.ObjectEvent;

/**
 * Interruptions: headset plug and unplug, per-output auto volume and phone calls, each sent as the
 * system sends it to the receivers and listener the service registers.
 */
@RunWith(RobolectricTestRunner.class)
public class InterruptionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ServiceController<MusicService> controller;
    private MusicService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Committed before the service exists so its receivers and listeners begin with these
        // values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("audio_gmae_enabled", false)
                .putString("gen_headset_plug_autoresume3", "0")
                .putInt("gen_bluetooth_resume_delay", 0)
                .putBoolean("gen_resume_playback_callend2", true)
                .putString("audio_autovolume_mode", "1")
                .commit();
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();

        // Each file is 1024 zero bytes. ShadowMediaPlayer is told it lasts 60000, so the shadow
        // player accepts the file and playback does not end during a test.
        for (String name : new String[] { "a.mp3", "b.mp3" }) {
            File f = tmp.newFile(name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[1024]);
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
            service.enqueueFile(f);
        }
        // service.queue and service.playState are read directly, as this test shares the service's
        // package.
        waitFor(() -> service.queue.getTrackCount() == 2);
        ObjectEvent.post(1);
        // Every test begins with selection 2, the state reached after ObjectEvent 1.
        waitFor(() -> service.playState.getSelection() == 2);
    }

    @After
    public void tearDown() {
        controller.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Up to 500 rounds of 10 ms looper time plus a 10 ms sleep, about five seconds on each clock.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.call());
    }

    private void headset(int state) {
        // Sent through the application so the receivers the service registered get it; idle() then
        // runs only tasks already due.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unplugPausesAndReplugResumes() throws Exception {
        headset(1);
        // The plug task runs on the receiver's own thread; playback goes on.
        Thread.sleep(200);
        headset(0);
        // Unplugging drops selection to 1 and stores misc_play_on_plugin as true; replugging then
        // brings it back to 2.
        waitFor(() -> service.playState.getSelection() == 1);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("misc_play_on_plugin", false));

        headset(1);
        waitFor(() -> service.playState.getSelection() == 2);
    }

    @Test
    public void unplugOfAnOutputNotChosenForAutoResumeKeepsPlaying() throws Exception {
        // Only the wired headset (0) is chosen; a Bluetooth disconnect (1) is left alone.
        app.sendBroadcast(new Intent("android.bluetooth.device.action.ACL_DISCONNECTED"));
        // Two idles around a 300 ms sleep give any task from the receiver's thread time to post
        // back; the selection must still be 2.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, service.playState.getSelection());
    }

    @Test
    public void headsetPlugSetsTheHeadsetDefaultVolume() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The expected headset level is (int)(max * 0.2f); with a maximum of 15 that is 3.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // While playing on the speaker its level is recorded every second.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        // The 1200 ms sleep lets the once-a-second recording catch the speaker level of 9 before
        // the plug.
        Thread.sleep(1200);
        headset(1);
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == (int) (max * 0.2f));

        // In remembered mode each output gets back the level it last had.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("audio_autovolume_mode", "2").commit();
        // The level set is checked again 100 ms later; the user turns it up after that.
        Thread.sleep(300);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // In mode "2" unplugging must restore the speaker's recorded 9. The expected value is that
        // level taken as a fraction of max and scaled back.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        headset(0);
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == (int) (max * (9f / max)));
        headset(1);
        // Replugging restores max, the level the headset had when the user turned it up.
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == max);
    }

    @Test
    public void ringingPausesAndCallEndResumesByAlarm() throws Exception {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing set on the telephony shadow reaches the listener the service registered, and
        // playback pauses to selection 1.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitFor(() -> service.playState.getSelection() == 1);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Returning to idle does not resume at once; the service schedules an alarm. Robolectric
        // does not fire alarms by itself, so the test sends the next scheduled alarm's
        // PendingIntent.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        alarm.operation.send();
        waitFor(() -> service.playState.getSelection() == 2);
    }

    @Test
    public void plugDuringACallDoesNotStartPlayback() throws Exception {
        // The headset is plugged first, so the unplug and replug below are real transitions.
        headset(1);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        waitFor(() -> service.playState.getSelection() == 1);

        // Out of a call, plugging in while paused starts playback; in one it is only recorded.
        headset(0);
        headset(1);
        // The sleep and idle give the plug task time to act; the selection must stay at 1 during
        // the call.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, service.playState.getSelection());
    }
}
