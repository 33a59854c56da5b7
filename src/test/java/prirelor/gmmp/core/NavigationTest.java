/*
 * Tests album, folder and random navigation and the end-of-queue settings on a scanned library. It
 * uses the service, temp folder and helpers it inherits from ServiceTestBase. library() writes
 * four tagged 60-second wav files into one music folder and scans it. Commands go out as
 * broadcasts named prirelor.gmmp.classic.command.*. finishTrack idles the main looper 60.5 s so
 * that a 60000 ms track completes. The assertions wait for whole queues, because an album command
 * replaces the queue and starts its first track.
 */
package prirelor.gmmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.events.ObjectEvent;

/**
 * End-of-queue policy and album, folder and random navigation, on a scanned library:
 * Alpha's albums "First" (1, 2) and "Second" (3), Beta's album "Middle" (4).
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends ServiceTestBase {
    private File a1, a2, a3, b1;

    private File tagged(String name, String artist, String album, int no) throws Exception {
        // Every file goes into the same "music" folder and is registered as 60000 ms, so
        // finishTrack can end it.
        File f = AudioFiles.tagged(new File(tmp.getRoot(), "music"), name, 1, artist, album, name, no, 2001, "Rock");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        return f;
    }

    private void library() throws Exception {
        a1 = tagged("a1.wav", "Alpha", "First", 1);
        a2 = tagged("a2.wav", "Alpha", "First", 2);
        a3 = tagged("a3.wav", "Alpha", "Second", 1);
        b1 = tagged("b1.wav", "Beta", "Middle", 1);
        // All four files share one parent folder, so a single scan covers the whole library.
        scanLibrary(a1.getParentFile());
    }

    private void playOnly(File f) throws Exception {
        enqueue(f);
        ObjectEvent.post(1);
        // Waits until the player's source is f as well as for the playing state.
        waitFor(() -> state() == 2 && f.getPath().equals(playing()));
    }

    private void command(String name) {
        app.sendBroadcast(new Intent("prirelor.gmmp.classic.command." + name));
    }

    /**
     * True only when the queue has exactly these files in this order, playback is on, and the
     * first file is the one playing.
     */
    private void queueIs(File... files) throws Exception {
        waitFor(() -> {
            if (service.queue.getTrackCount() != files.length || state() != 2) {
                return false;
            }
            for (int i = 0; i < files.length; i++) {
                if (!files[i].getPath().equals(queued(i))) {
                    return false;
                }
            }
            return files[0].getPath().equals(playing());
        });
    }

    private void finishTrack() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60500));
    }

    @Test
    public void albumCommandsReplaceTheQueue() throws Exception {
        library();
        playOnly(a1);

        // The albums sorted by name are First, Middle, Second. Next after First is Beta's Middle,
        // and previous from there returns to First with both of its tracks. The by-artist commands
        // stay with Alpha, going from First to Second and back.
        command("NEXT_ALBUM");
        queueIs(b1);
        command("PREV_ALBUM");
        queueIs(a1, a2);
        command("NEXT_ALBUM_BY_ARTIST");
        queueIs(a3);
        command("PREV_ALBUM_BY_ARTIST");
        queueIs(a1, a2);
    }

    private boolean isAlbum(File... files) {
        // Also requires index 0, so a random album is started from its first track.
        if (service.queue.getTrackCount() != files.length || service.queue.getCurrentIndex() != 0) {
            return false;
        }
        for (int i = 0; i < files.length; i++) {
            if (!files[i].getPath().equals(queued(i))) {
                return false;
            }
        }
        return state() == 2 && files[0].getPath().equals(playing());
    }

    @Test
    public void randomCommandsPlayFromTheLibraryAndTheQueue() throws Exception {
        library();
        enqueue(b1, a3);
        ObjectEvent.post(1);
        waitFor(() -> state() == 2 && b1.getPath().equals(playing()));

        // A random other track of the queue.
        command("RANDOM_TRACK_FROM_QUEUE");
        // a3 is the only other queue entry, at index 1.
        waitFor(() -> a3.getPath().equals(playing()) && service.queue.getCurrentIndex() == 1);

        // A random album: the queue holds exactly one album of the library.
        command("RANDOM_ALBUM");
        // Any of the three albums counts, so the test passes whichever one is picked.
        waitFor(() -> isAlbum(a1, a2) || isAlbum(a3) || isAlbum(b1));

        // A random track: one library track replaces the queue.
        enqueue(a2);
        command("RANDOM_TRACK");
        waitFor(() -> service.queue.getTrackCount() == 1 && state() == 2 && current().equals(playing()));
        // Every library track lives under the music folder, which is a1's parent.
        assertTrue(current(), current().startsWith(a1.getParent()));
    }

    @Test
    public void lastTrackEndsAsTheCompletionSettingSays() throws Exception {
        library();
        // "Rest of album": the album's following tracks are queued and played.
        prefs().edit().putString("playlist_oncompletion", "5").commit();
        playOnly(a1);
        // After a1 ends under setting "5", a2 from the same album plays next.
        finishTrack();
        waitFor(() -> a2.getPath().equals(playing()) && state() == 2);
        assertEquals(a2.getPath(), current());

        // "Next album".
        prefs().edit().putString("playlist_oncompletion", "8").commit();
        finishTrack();
        queueIs(b1);

        // "Stop": playback ends on the last track (the folder holds no file after it).
        prefs().edit().putString("playlist_oncompletion", "0").commit();
        finishTrack();
        // Under setting "0", the end of b1 stops playback, and b1 stays current.
        waitFor(() -> state() == 0);
        assertEquals(b1.getPath(), current());
    }

    @Test
    public void playedTracksLeaveTheQueueWhenSet() throws Exception {
        File a = wav("a.wav"), b = wav("b.wav");
        // With this setting on, the end of a removes it, leaving b as the only entry and playing.
        prefs().edit().putBoolean("playlist_remove_after_play", true).commit();
        enqueue(a, b);
        ObjectEvent.post(1);
        waitFor(() -> state() == 2);

        finishTrack();
        waitFor(() -> service.queue.getTrackCount() == 1 && b.getPath().equals(playing()));
        assertEquals(b.getPath(), current());
        assertEquals(2, state());
    }
}
