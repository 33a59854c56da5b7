/*
 * Covers what MusicService keeps across its own destruction: the queue saved through
 * GmmlPlaylistStorage, the current index and paused position in preferences, and per-folder
 * bookmarks. The restart test destroys the controller in the middle of the test and builds a fresh
 * service in the same application, so anything not stored is lost. The base class's stopService
 * then destroys the second instance. Broadcasts are checked against Robolectric's record of
 * intents the application sent.
 */
package prirelor.gmmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prirelor.gmmp.data.playlist2.GmmlPlaylistStorage;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SongEvent;

/** Service start and restore, resume position and bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class ResumeAndBookmarksTest extends ServiceTestBase {

    private boolean broadcast(String action) {
        // Matches any intent sent so far in the test; the record is never cleared, so a match can
        // come from an earlier point in the same test.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    @Test
    public void restartRestoresQueueIndexAndPausedPosition() throws Exception {
        File a = wav("a.wav"), b = wav("b.wav"), c = wav("c.wav");
        scanLibrary(tmp.getRoot());
        assertTrue(broadcast("prirelor.gmmp.service.STARTED"));
        enqueue(a, b, c);
        // Playback starts from index 1 so that the restored index can be told apart from 0.
        ObjectEvent.post(501, Long.valueOf(1));
        waitFor(() -> state() == 2 && b.getPath().equals(playing()));
        ObjectEvent.post(13, Long.valueOf(30000));
        // The wait proves the position has reached 30000 ms before the next command; the stored
        // value is compared within 100 ms because the position can move slightly before it is
        // saved.
        waitFor(() -> service.getPlayerPosition() >= 30000);
        ObjectEvent.post(2);
        waitFor(() -> state() == 1);
        assertEquals(30000, prefs().getInt("music_service_saved_position", 0), 100);

        // The queue is stored by the playlist storage on its own thread.
        GmmlPlaylistStorage storage = new GmmlPlaylistStorage(app);
        storage.open();
        waitFor(() -> storage.getFullQueueInfo().size() == 3);
        storage.close();
        controller.destroy();
        assertTrue(broadcast("prirelor.gmmp.service.STOPPED"));

        // The system starts the service again: queue, index and the paused position come back.
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
        // Count and index are read straight after create, so they are back by then; the current
        // song is only awaited through SongEvent.
        assertEquals(3, service.queue.getTrackCount());
        assertEquals(1, service.queue.getCurrentIndex());
        waitFor(() -> SongEvent.get() != null && b.getPath().equals(String.valueOf(SongEvent.get())));

        ObjectEvent.post(1);
        waitFor(() -> state() == 2 && b.getPath().equals(playing()));
        // The paused position comes back within the same 100 ms tolerance as when it was saved.
        assertEquals(30000, service.getPlayerPosition(), 100);
    }

    @Test
    public void storedQueueLeavesNoGapForATrackThatCannotBeAdded() throws Exception {
        File a = wav("a.wav"), b = wav("b.wav");
        scanLibrary(tmp.getRoot());
        GmmlPlaylistStorage storage = new GmmlPlaylistStorage(app);
        storage.open();
        // a is stored first at 0; the next call inserts b and a path that is not in the library,
        // also at 0.
        storage.addTracks(0, new ArrayList<>(Arrays.asList(new UriTrack(-1, Uri.parse(a.getPath())))));
        // The unknown file is left out: b goes to 0 and a to 1, so removing 1 removes a.
        storage.addTracks(0, new ArrayList<>(Arrays.asList(new UriTrack(-1, Uri.parse(b.getPath())),
                new UriTrack(-1, Uri.parse("/nowhere/x.wav")))));
        storage.removeIndex(1);
        // The whole stored list is compared as text, so any leftover entry fails the wait.
        waitFor(() -> storage.getFullQueueInfo().toString().equals("[" + b.getPath() + "]"));
        storage.close();
    }

    @Test
    public void bookmarkedFolderResumesWhereItWasLeft() throws Exception {
        File book = wav("books/book.wav");
        File song = wav("music/song.wav");
        scanLibrary(tmp.getRoot());
        // Only the folder holding book.wav is a bookmark folder; song.wav lies in a sibling
        // folder.
        prefs().edit().putString("bookmarks_folders", book.getParent()).commit();
        enqueue(book, song);
        ObjectEvent.post(1);
        waitFor(() -> state() == 2);
        ObjectEvent.post(13, Long.valueOf(42000));
        waitFor(() -> service.getPlayerPosition() >= 42000);

        // Skipping away stores the bookmark; coming back starts at it.
        ObjectEvent.post(4);
        waitFor(() -> song.getPath().equals(playing()));
        ObjectEvent.post(5);
        waitFor(() -> book.getPath().equals(playing()));
        assertTrue(service.hasBookmark());
        // Returning to book.wav restores 42000 ms within 100 ms rather than starting at 0.
        assertEquals(42000, service.getPlayerPosition(), 100);

        // The now-playing menu's bookmark toggle removes it; a track outside the folders has none.
        assertFalse(service.toggleBookmark());
        assertFalse(service.hasBookmark());
        ObjectEvent.post(4);
        waitFor(() -> song.getPath().equals(playing()));
        assertFalse(service.hasBookmark());
    }
}
