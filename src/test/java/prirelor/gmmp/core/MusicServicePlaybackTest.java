/*
 * Exercises MusicService playback as its senders drive it: ObjectEvent command codes and direct
 * queue calls, applied to short silent files in a temporary folder. Each test enqueues files,
 * posts a code or makes a call, and polls with waitFor until the play state, the queue and the
 * player's source agree. state() reads 0 as stopped, 1 as paused and 2 as playing, matching the
 * shadow player states checked in the first test. Track ends are produced by advancing the main
 * looper past the 1000 ms length every file is registered with.
 */
package prirelor.gmmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prirelor.gmmp.core.ServiceTestBase.waitFor;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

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
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;

/**
 * Playback jobs: MusicService built by Robolectric, real files in a temp folder played through
 * PlayerManager's MediaPlayer (the engine is off for mp3), commands posted as their senders post
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServicePlaybackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceController<MusicService> controller;
    private MusicService service;

    @Before
    public void setUp() {
        // Written before create, so the service starts with the engine off and with the temp root,
        // where every test file is made, as its scan folder.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("audio_gmae_enabled", false)
                .putString("file_scan_folders_string", tmp.getRoot().getAbsolutePath())
                .commit();
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private File audio(String path) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The bytes are never decoded by the shadow player; how the file plays is set by the
            // media info registered below.
            out.write(new byte[1024]);
        }
        // Registers a 1000 ms length and no preparation delay; ShadowMediaPlayer needs an entry
        // for each data source it is handed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return f;
    }

    private static TrackItem track(File f) {
        // The id is -1 and the file path becomes the Uri; the track's text form is later compared
        // with file paths.
        return new UriTrack(-1L, android.net.Uri.parse(f.getAbsolutePath()));
    }

    private int state() {
        return service.playState.getSelection();
    }

    private String current() {
        // String.valueOf turns a missing current track into the text "null" instead of throwing.
        return String.valueOf(service.queue.getCurrentTrack());
    }

    private void enqueue(File... files) throws Exception {
        for (File f : files) {
            service.enqueueFile(f);
        }
        // The count equals files.length only because the queue starts empty in each test that
        // calls this.
        waitFor(() -> service.queue.getTrackCount() == files.length);
    }

    @Test
    public void playPauseToggleAndStopFollowTheirCommandCodes() throws Exception {
        enqueue(audio("a.mp3"));

        // Code 1 plays; the state reaches 2 and the shadow player reports STARTED.
        ObjectEvent.post(1);
        waitFor(() -> state() == 2);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.player.mediaPlayer).getState());

        // Code 2 pauses: state 1 and PAUSED.
        ObjectEvent.post(2);
        waitFor(() -> state() == 1);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.player.mediaPlayer).getState());

        // Play/pause toggles back to playing; play while playing changes nothing.
        ObjectEvent.post(3);
        waitFor(() -> state() == 2);
        // There is no wait here because playing while already playing should change nothing; the
        // stop follows at once.
        ObjectEvent.post(1);

        ObjectEvent.post(0);
        waitFor(() -> state() == 0);
        assertEquals(0, SelectionEvent.currentSelection());
        // Stopping also sends a broadcast with the STOP action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "prirelor.gmmp.action.STOP".equals(i.getAction())));
    }

    @Test
    public void nextAndPreviousMoveThroughTheQueue() throws Exception {
        File a = audio("a.mp3"), b = audio("b.mp3"), c = audio("c.mp3");
        enqueue(a, b, c);
        ObjectEvent.post(1);
        waitFor(() -> state() == 2);

        // Code 4 moves to the next track. Both the queue index and the player's source must
        // follow, and playback continues.
        ObjectEvent.post(4);
        waitFor(() -> service.queue.getCurrentIndex() == 1 && b.getPath().equals(String.valueOf(service.player.getCurrentSource())));
        assertEquals(2, state());

        // Code 5 goes back to the previous track.
        ObjectEvent.post(5);
        waitFor(() -> service.queue.getCurrentIndex() == 0 && a.getPath().equals(String.valueOf(service.player.getCurrentSource())));
    }

    @Test
    public void nextWhilePausedOnlyPreparesTheNextTrack() throws Exception {
        File a = audio("a.mp3"), b = audio("b.mp3");
        enqueue(a, b);
        ObjectEvent.post(1);
        waitFor(() -> state() == 2);
        ObjectEvent.post(2);
        waitFor(() -> state() == 1);

        // Next while paused loads and prepares b without starting it, so the state stays 1.
        ObjectEvent.post(4);
        waitFor(() -> b.getPath().equals(String.valueOf(service.player.getCurrentSource()))
                && shadowOf(service.player.mediaPlayer).getState() == ShadowMediaPlayer.State.PREPARED);
        assertEquals(1, state());
    }

    @Test
    public void completedTrackAdvancesToTheNext() throws Exception {
        File a = audio("a.mp3"), b = audio("b.mp3");
        enqueue(a, b);
        ObjectEvent.post(1);
        waitFor(() -> state() == 2);

        // The player's completion reaches the service through PlayerManager's listeners.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // 1500 ms of looper time passes a's 1000 ms length, so a completes and b plays at index 1.
        waitFor(() -> b.getPath().equals(String.valueOf(service.player.getCurrentSource())));
        assertEquals(1, service.queue.getCurrentIndex());
        assertEquals(2, state());
    }

    @Test
    public void seekCommandMovesThePlayer() throws Exception {
        enqueue(audio("a.mp3"));
        ObjectEvent.post(1);
        waitFor(() -> state() == 2);

        // Code 13 seeks, taking the position in milliseconds as a Long.
        ObjectEvent.post(13, Long.valueOf(600));
        waitFor(() -> service.getPlayerPosition() >= 600);
    }

    @Test
    public void nextAndPreviousFolderGoTheirOwnWay() throws Exception {
        File a = audio("a/1.mp3");
        File b = audio("b/2.mp3");
        audio("c/3.mp3");
        enqueue(b);
        ObjectEvent.post(1);
        waitFor(() -> state() == 2);

        // Code 11 moves on to the next folder: from b's folder it reaches the file in c.
        ObjectEvent.post(11);
        waitFor(() -> current().startsWith(new File(tmp.getRoot(), "c").getPath()));

        // Code 12 goes back a folder each time: first to b's, then to a's.
        ObjectEvent.post(12);
        waitFor(() -> current().equals(b.getPath()));
        ObjectEvent.post(12);
        waitFor(() -> current().equals(a.getPath()));
    }

    @Test
    public void queueCommandsReplaceInsertAndAppend() throws Exception {
        File a = audio("a.mp3"), b = audio("b.mp3"), c = audio("c.mp3"), d = audio("d.mp3");

        ArrayList<TrackItem> list = new ArrayList<>();
        list.add(track(a));
        list.add(track(b));
        // Play a list: replaces the queue and starts its first track.
        service.addToQueue(list);
        waitFor(() -> state() == 2 && service.queue.getTrackCount() == 2);
        assertEquals(a.getPath(), current());

        // Play next: inserted right after the current track.
        ArrayList<TrackItem> next = new ArrayList<>();
        next.add(track(c));
        // Inserted at index 1, right after the current track a.
        service.enqueueTracks(next);
        waitFor(() -> service.queue.getTrackCount() == 3);
        assertEquals(c.getPath(), service.queue.getTrack(1).toString());

        // Enqueue: appended at the end.
        ArrayList<TrackItem> last = new ArrayList<>();
        last.add(track(d));
        service.enqueueList(last);
        waitFor(() -> service.queue.getTrackCount() == 4);
        assertEquals(d.getPath(), service.queue.getTrack(3).toString());

        // Play one track now, and play a list from an index.
        service.playSource(track(d));
        waitFor(() -> service.queue.getTrackCount() == 1 && current().equals(d.getPath()));
        // Replaces the single track with the list and starts from index 1, so b plays.
        service.insertList(list, 1);
        waitFor(() -> service.queue.getTrackCount() == 2 && current().equals(b.getPath()));
    }

    @Test
    public void shuffleAndRepeatCommandsCycleTheirModes() throws Exception {
        // Code 200 cycles the shuffle mode. The preference is written at once, but the service's
        // field changes later, hence the wait.
        ObjectEvent.post(200);
        assertEquals("1", prefs().getString("gen_shuffle_mode", "0"));
        waitFor(() -> service.shuffleMode == 1);

        // Code 201 cycles the repeat mode; two posts starting from 0 give "2".
        ObjectEvent.post(201);
        ObjectEvent.post(201);
        assertEquals("2", prefs().getString("gen_repeat_mode", "0"));

        // Setting the repeat mode on the service changes the repeat setting, not the shuffle mode.
        service.setRepeatMode(1);
        waitFor(() -> "1".equals(prefs().getString("gen_repeat_mode", "0")));
        assertEquals(1, service.shuffleMode);
    }

    @Test
    public void stopAfterCurrentStopsAtTheEndOfTheTrack() throws Exception {
        File a = audio("a.mp3"), b = audio("b.mp3");
        enqueue(a, b);
        ObjectEvent.post(1);
        // Waiting for the TRACK_CHANGE broadcast makes sure a is fully under way before
        // stop-after-current is applied.
        waitFor(() -> state() == 2 && shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().anyMatch(i -> "prirelor.gmmp.action.TRACK_CHANGE".equals(i.getAction())));

        // Code 100 clears the prepared next source; once the track ends, playback stops at index 0
        // instead of moving to b.
        ObjectEvent.post(100);
        waitFor(() -> service.player.getNextSource() == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> state() == 0);
        assertEquals(0, service.queue.getCurrentIndex());
    }

    @Test
    public void singleTrackQueueEndsIntoTheNextFileOfItsFolder() throws Exception {
        File first = audio("album/1.mp3");
        File second = audio("album/2.mp3");
        enqueue(first);
        ObjectEvent.post(1);
        waitFor(() -> state() == 2);

        // With a single track queued, its end brings in the next file of the same folder and
        // playback continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> current().equals(second.getPath()) && state() == 2);
    }

    @Test
    public void playbackErrorSkipsToTheNextTrack() throws Exception {
        File a = audio("a.mp3"), b = audio("b.mp3");
        enqueue(a, b);
        ObjectEvent.post(1);
        waitFor(() -> state() == 2);

        // Raises the player's error callback with what 1 and extra 0; the service moves on to b
        // and keeps playing.
        shadowOf(service.player.mediaPlayer).invokeErrorListener(1, 0);
        waitFor(() -> b.getPath().equals(String.valueOf(service.player.getCurrentSource())) && state() == 2);
        assertEquals(1, service.queue.getCurrentIndex());
    }

    private android.content.SharedPreferences prefs() {
        // Read afresh on each call so the tests see values the service has just written.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
