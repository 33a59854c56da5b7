/*
 * Runs MusicService with three silent mp3 files and joins its inputs to their effects. Media
 * button events go through MediaSessionCallback, focus changes go to AudioFocusHandler, and the
 * sleep timer arrives by broadcast. setUp clears the audio_gmae_enabled preference, builds the
 * service, enqueues the files and starts the first one. Each test then watches the play state (2
 * playing, 1 paused) and the queue index. The local waitFor advances the main looper and real time
 * together, because the click handler's timing needs both to move.
 */
package prirelor.gmmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.events.ObjectEvent;

/**
 * Joins: media buttons from the service's media session to the key-action handler, audio
 * focus through the command bus, and the sleep timer alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceKeysTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceController<MusicService> controller;
    private MusicService service;

    @Before
    public void setUp() throws Exception {
        // commit writes synchronously, so the value is stored before the service is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("audio_gmae_enabled", false)
                .commit();
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();

        // Each file is 1024 zero bytes, registered with ShadowMediaPlayer as lasting 60000 ms so
        // the shadow player can prepare it. Sixty seconds is long enough that no track ends during
        // a test.
        for (String name : new String[] { "a.mp3", "b.mp3", "c.mp3" }) {
            File f = tmp.newFile(name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[1024]);
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
            service.enqueueFile(f);
        }
        // enqueueFile is asynchronous; playing before all three tracks are queued would leave the
        // queue incomplete.
        waitFor(() -> service.queue.getTrackCount() == 3);
        ObjectEvent.post(1);
        // The track change broadcast is the last thing starting playback does.
        waitFor(() -> service.playState.getSelection() == 2 && shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents().stream().anyMatch(i -> "prirelor.gmmp.action.TRACK_CHANGE".equals(i.getAction())));
    }

    @After
    public void tearDown() {
        controller.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * The click window is a main-looper delay checked against the wall clock, so both move on
     * while waiting.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds, each idling the looper 10 ms and sleeping 10 ms, which is about 10 s
        // of each. The final assertTrue reports a timeout with a message.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.call());
    }

    /**
     * Robolectric's media session does not route buttons to its callback, so each key goes to the
     * service's session callback as the session hands it on.
     */
    private void press(int keyCode) {
        // A press is a down followed by an up, which counts as one click.
        send(keyCode, KeyEvent.ACTION_DOWN);
        send(keyCode, KeyEvent.ACTION_UP);
    }

    private void send(int keyCode, int action) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // The event time and the down time are both taken from uptimeMillis when the event is
        // sent.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), action, keyCode, 0));
        new MediaSessionCallback(service.mediaSession).onMediaButtonEvent(intent);
    }

    @Test
    public void headsetHookClicksRunTheirKeyActions() throws Exception {
        // Double click: action 1 (next track) by default.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        // The second press follows the first within the click window, so the two count as a double
        // click rather than two single clicks.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        waitFor(() -> service.queue.getCurrentIndex() == 1);

        // Single click: action 9 (play/pause).
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        // Selection 1 means paused.
        waitFor(() -> service.playState.getSelection() == 1);
    }

    @Test
    public void clickAfterAHoldIsAClickAgain() throws Exception {
        // Held past the 500 ms window: a hold (no action by default), released late.
        send(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN);
        // 60 rounds of 10 ms on the looper and 10 ms of sleep makes about 600 ms of each before
        // the release.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        send(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP);
        // Still 2: the hold changed nothing and did not count as a click.
        assertEquals(2, service.playState.getSelection());

        // The next click is a single click again: action 9 (play/pause).
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        waitFor(() -> service.playState.getSelection() == 1);
    }

    @Test
    public void nextKeyIsAnActionWithoutAdvancedControls() throws Exception {
        // The next key moves to index 1 straight away, without going through the click counting.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        waitFor(() -> service.queue.getCurrentIndex() == 1);
    }

    @Test
    public void transientFocusLossPausesAndGainResumes() throws Exception {
        AudioFocusHandler focus = service.audioFocusListener;

        // A transient loss pauses playback. The handler clears handlingFocusChange once it has
        // finished, so the test waits for that as well.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(() -> service.playState.getSelection() == 1 && !focus.handlingFocusChange);

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Regaining focus after the transient loss resumes playback.
        waitFor(() -> service.playState.getSelection() == 2 && !focus.handlingFocusChange);
    }

    @Test
    public void sleepTimerAlarmPausesAndClearsTheTimer() throws Exception {
        // Starting the timer schedules exactly one alarm.
        service.startSleepTimer(1);
        assertTrue(service.isSleepTimerActive());
        AlarmManager alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // The alarm's broadcast reaches the command receiver the service registered.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("prirelor.gmmp.classic.command.SLEEP_TIMER"));
        // The pause and the cleared timer both follow from the single broadcast.
        waitFor(() -> service.playState.getSelection() == 1);
        assertFalse(service.isSleepTimerActive());
    }
}
