/*
 * Checks that MusicService routes engine formats to AudioPlayer and that queued WAV files play,
 * hold, seek and advance through PlayerManager. Each test builds a fresh MusicService through
 * Robolectric, drives it by posting ObjectEvent codes, and polls the queue, the player position
 * and SelectionEvent.currentSelection() with waitFor. The tests need that order because playback
 * runs off the test thread.
 */
package prirelor.gmmp.audioengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.core.ServiceTestBase.waitFor;

import android.net.Uri;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.PlayerManager;
import prirelor.gmmp.core.TaskProcessor;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;

/**
 * Files queued in MusicService play through PlayerManager and AudioPlayer (the engine is
 * found on Robolectric's AudioTrack; WAVs go to the engine, mp3 to MediaPlayer as no mp3 decoder is
 * registered).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerEngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built anew for every test so that no queue or player state carries over between tests.
     */
    private ServiceController<MusicService> controller;
    private MusicService service;

    @Before
    public void setUp() {
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // Destroys the service first, then clears sticky EventBus events, so the next test does
        // not start from this test's selection.
        controller.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void routesEngineFormatsToAudioPlayer() throws Exception {
        PlayerManager manager = new PlayerManager(service, new TaskProcessor());
        File wav = AudioPlayerTest.wav(tmp.getRoot(), "a.wav", 100);
        // The id -1L is passed only because UriTrack needs one. A WAV written by the helper must
        // be answered false (engine), and a path ending in .mp3 true (MediaPlayer).
        assertFalse(manager.needsMediaPlayer(new UriTrack(-1L, Uri.parse(wav.getPath()))));
        assertTrue(manager.needsMediaPlayer(new UriTrack(-1L, Uri.parse("/music/a.mp3"))));
        manager.release();
    }

    @Test
    public void queuedFilesPlayPauseSeekAndAdvance() throws Exception {
        File a = AudioPlayerTest.wav(tmp.getRoot(), "a.wav", 1500);
        File b = AudioPlayerTest.wav(tmp.getRoot(), "b.wav", 1500);
        service.enqueueFile(a);
        service.enqueueFile(b);
        // Enqueueing finishes off the test thread, so the test waits for both tracks before
        // posting anything.
        waitFor(() -> service.getQueue().getTrackCount() == 2);

        ObjectEvent.post(1);
        // After code 1 the test needs selection 2 and a position past 100 ms, which shows that
        // samples are moving. The duration must equal the 1500 ms the file was written with.
        waitFor(() -> SelectionEvent.currentSelection() == 2 && service.getPlayerPosition() > 100);
        assertEquals(1500, service.getPlayerDuration());

        ObjectEvent.post(2);
        waitFor(() -> SelectionEvent.currentSelection() == 1);
        // After code 2 and selection 1, the position must stay fixed over 300 ms, so no playing
        // continues in the background.
        int held = service.getPlayerPosition();
        Thread.sleep(300);
        assertEquals(held, service.getPlayerPosition());

        // Code 13 carries a Long position in ms, and the player must report exactly 1200
        // afterwards.
        ObjectEvent.post(13, Long.valueOf(1200));
        waitFor(() -> service.getPlayerPosition() == 1200);

        // the rest of a plays out; the engine moves on into b and the queue follows
        ObjectEvent.post(1);
        // From 1200 of 1500 ms only about 300 ms of a remain, so index 1 is reached soon, and the
        // track's string form must be b's path.
        waitFor(() -> service.getQueue().getCurrentIndex() == 1);
        assertEquals(b.getPath(), String.valueOf(service.getQueue().getCurrentTrack()));
        assertEquals(2, SelectionEvent.currentSelection());
        // This shows that b itself is being played and is not merely selected.
        waitFor(() -> service.getPlayerPosition() > 100);
    }
}
