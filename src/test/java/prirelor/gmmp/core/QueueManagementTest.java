package prirelor.gmmp.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prirelor.gmmp.events.ObjectEvent;

/**
 * Queue management: the calls the library, browser and queue screens make on MusicService
 * (play now, play next, enqueue; files, folders, playlists and cue sheets; remove, clear, jump).
 */
@RunWith(RobolectricTestRunner.class)
public class QueueManagementTest extends ServiceTestBase {

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    @Test
    public void folderPlaysFileGoesNextAndEnqueues() throws Exception {
        File one = wav("album/1.wav"), two = wav("album/2.wav");
        File x = wav("x.wav"), y = wav("y.wav");

        // Browser "play" on a folder: the queue becomes its files in order, the first one playing.
        service.playFile(one.getParentFile());
        waitFor(() -> service.queue.getTrackCount() == 2 && state() == 2);
        assertEquals(one.getPath(), playing());
        assertEquals(two.getPath(), queued(1));

        // "Play next" on a file goes right after the current track, "enqueue" at the end.
        service.insertFile(x);
        waitFor(() -> service.queue.getTrackCount() == 3);
        assertEquals(x.getPath(), queued(1));
        service.enqueueFile(y);
        waitFor(() -> service.queue.getTrackCount() == 4);
        assertEquals(y.getPath(), queued(3));
        assertEquals(one.getPath(), current());
    }

    @Test
    public void playlistFilesPlayGoNextAndEnqueue() throws Exception {
        File a = wav("a.wav"), b = wav("b.wav"), c = wav("c.wav");
        File list = write("list.m3u", "#EXTM3U\na.wav\nb.wav\n");
        File empty = write("empty.m3u", "#EXTM3U\n");
        enqueue(c);

        // Play a playlist: it replaces the queue and starts.
        service.loadPlaylist(list);
        waitFor(() -> service.queue.getTrackCount() == 2 && state() == 2 && a.getPath().equals(playing()));

        // Play next: its entries follow the current track; enqueue: appended.
        service.playPlaylist(list);
        waitFor(() -> service.queue.getTrackCount() == 4);
        assertEquals(a.getPath(), queued(1));
        assertEquals(b.getPath(), queued(3));
        service.enqueuePlaylist(list);
        waitFor(() -> service.queue.getTrackCount() == 6);
        assertEquals(b.getPath(), queued(5));

        // A playlist with no valid entries leaves the queue as it is.
        service.loadPlaylist(empty);
        service.enqueuePlaylist(empty);
        service.enqueueFile(c);
        waitFor(() -> service.queue.getTrackCount() == 7);
        assertEquals(a.getPath(), current());
    }

    @Test
    public void cueSheetsPlayGoNextAndEnqueue() throws Exception {
        File album = wav("album.wav");
        File cue = write("album.cue", "PERFORMER \"Band\"\nTITLE \"Live\"\nFILE \"album.wav\" WAVE\n"
                + "  TRACK 01 AUDIO\n    TITLE \"One\"\n    INDEX 01 00:00:00\n"
                + "  TRACK 02 AUDIO\n    TITLE \"Two\"\n    INDEX 01 00:30:00\n");
        File broken = write("broken.cue", "FILE \"missing.wav\" WAVE\n  TRACK 01 AUDIO\n    INDEX 01 00:00:00\n");

        service.scanFolder(cue);
        waitFor(() -> service.queue.getTrackCount() == 2 && state() == 2);
        assertEquals(album.getPath(), playing());

        service.loadCuesheet(cue);
        waitFor(() -> service.queue.getTrackCount() == 4);
        service.scanFile(cue);
        waitFor(() -> service.queue.getTrackCount() == 6);

        // A sheet whose audio file is missing adds nothing.
        service.scanFile(broken);
        service.loadCuesheet(broken);
        service.enqueueFile(album);
        waitFor(() -> service.queue.getTrackCount() == 7);
        assertEquals(0, service.queue.getCurrentIndex());
    }

    @Test
    public void removeKeepsTheCurrentTrackJumpAndClear() throws Exception {
        File a = wav("a.wav"), b = wav("b.wav"), c = wav("c.wav"), d = wav("d.wav");
        enqueue(a, b, c, d);
        ObjectEvent.post(1);
        waitFor(() -> state() == 2);

        // The queue screen removes the selected rows; the current one stays.
        service.removeTracks(new int[]{0, 2});
        waitFor(() -> service.queue.getTrackCount() == 3);
        assertEquals(a.getPath(), queued(0));
        assertEquals(d.getPath(), queued(2));

        // Jump to a queue item (media session / Android Auto skip-to-item).
        ObjectEvent.post(501, Long.valueOf(2));
        waitFor(() -> d.getPath().equals(playing()) && service.queue.getCurrentIndex() == 2);
        assertEquals(2, state());

        service.clearQueue();
        waitFor(() -> service.queue.getTrackCount() == 0);

        // Going back on the emptied queue leaves no current index; a shuffle after new tracks
        // arrive keeps every one of them.
        service.queue.pushHistory();
        service.queue.popHistory();
        enqueue(a, b, c);
        service.shuffleQueue();
        waitFor(() -> service.queue.getCurrentIndex() == 0);
        java.util.Set<String> shuffled = new java.util.HashSet<>();
        for (int i = 0; i < 3; i++)
            shuffled.add(queued(i));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(a.getPath(), b.getPath(), c.getPath())), shuffled);
    }
}
