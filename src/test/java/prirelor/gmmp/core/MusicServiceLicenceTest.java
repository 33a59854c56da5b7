/*
 * Checks that once the trial has expired and no unlocker is installed, the service will not start
 * playback. This holds whether the play command arrives on the event bus or as an intent that
 * starts the service. trialStartedDaysAgo from ServiceTestBase backdates the trial before the
 * service is built. startServiceWithOneTrack then queues one silent track, and stateAfter sends a
 * command and reports the play state it leads to, where 0 means playback never started.
 */
package prirelor.gmmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prirelor.gmmp.core.ServiceTestBase.trialStartedDaysAgo;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;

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
import prirelor.gmmp.events.FlagEvent;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.license.LicenseValidator;

/**
 * The trial check reported through LicenseValidator.checkLicenseState stops the service's
 * transport commands once the trial has run out and no unlocker is installed, whether the screen
 * or the service itself made the check.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceLicenceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ServiceController<MusicService> controller;
    private MusicService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The preference is committed before any service is built in the test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("audio_gmae_enabled", false).commit();
    }

    @After
    public void tearDown() {
        // controller stays null if a test stops before building the service.
        if (controller != null) {
            controller.destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Polls up to 500 × 10 ms for the asynchronous enqueue. It does not assert, so a queue that
     * stays empty shows up later as state 0.
     */
    private void startServiceWithOneTrack() throws Exception {
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
        File f = tmp.newFile("a.mp3");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[1024]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        service.enqueueFile(f);
        for (int i = 0; i < 500 && service.queue.getTrackCount() == 0; i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Runs the command, then idles the main looper up to 100 times with 10 ms sleeps, stopping
     * early only if state reaches 2. A locked service waits out the whole loop, about 1 s, and
     * returns 0.
     */
    private int stateAfter(Runnable command) throws Exception {
        command.run();
        for (int i = 0; i < 100 && service.playState.getSelection() != 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return service.playState.getSelection();
    }

    @Test
    public void expiredTrialWithoutUnlockerStopsTheTransportCommands() throws Exception {
        // Fifteen days back puts the trial past its end, as the assertions below confirm.
        trialStartedDaysAgo(app, 15);
        startServiceWithOneTrack();

        // checkLicenseState returns 0 and posts a sticky FlagEvent, which the next line reads.
        assertEquals(0, LicenseValidator.checkLicenseState(app));
        // true: the trial expired (false would mean an invalid unlocker).
        assertTrue(EventBus.getDefault().getStickyEvent(FlagEvent.class).getFlag());
        assertFalse(LicenseValidator.isLicensed(app));

        // Command code 1 plays when the service is licensed; here the state stays 0.
        assertEquals(0, stateAfter(() -> ObjectEvent.post(1)));
    }

    @Test
    public void expiredTrialLocksACommandThatStartsTheServiceWithoutTheScreen() throws Exception {
        trialStartedDaysAgo(app, 15);
        startServiceWithOneTrack();

        // As the widget's, the notification's or CommandReceiver's play/pause starts the service.
        Intent playPause = new Intent("prirelor.gmmp.classic.command.PLAYPAUSE");
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as an outside start
        // would.
        assertEquals(0, stateAfter(() -> controller.withIntent(playPause).startCommand(0, 1)));
    }
}
