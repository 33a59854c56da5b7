/*
 * Tests play-from-search: it scans a library of two single-track albums and sends MainActivity a
 * MEDIA_PLAY_FROM_SEARCH intent naming the second album. The intent is sent once as the launch
 * intent and once to a screen that is already open. setUp registers media info for both files so
 * either could play, and skips the first-run dialogs. Both tests then poll until the service plays
 * the second album's file and holds only that one track in its queue.
 */
package prirelor.gmmp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.scanner.LibraryScanTest;
import prirelor.gmmp.events.SelectionEvent;

/**
 * Play from search: a MEDIA_PLAY_FROM_SEARCH intent (as a voice assistant sends it) reaching
 * MainActivity, with the real MusicService bound over a scanned library of two albums.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayFromSearchTest extends MainScreenTestBase {
    private File second;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("Music");
        // The two albums differ in artist, album, title, genre and year, so only the second
        // matches the search extras.
        File first = AudioFiles.tagged(music, "a.wav", 1, "Alpha", "First", "One", 1, 2001, "Rock");
        second = AudioFiles.tagged(music, "b.wav", 1, "Beta", "Second", "Two", 1, 2002, "Jazz");
        for (File f : new File[]{first, second}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The scan writes both tracks into the fresh library that the base class opened.
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);
        prefs().putBoolean("trial_welcome_shown", true)
                .putInt("whats_new_version", 179)
                .putBoolean("scanner_initial_scan", true)
                .putBoolean("audio_gmae_enabled", false)
                .commit();

        // Only bound here; each test decides how the search intent reaches the activity.
        bindService();
    }

    private static Intent albumSearch() {
        // The intent gives the album focus, artist and album as extras beside the spoken query,
        // which is how the second album gets picked.
        return new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)
                .putExtra("query", "Second on prirelor music player")
                .putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE)
                .putExtra(MediaStore.EXTRA_MEDIA_ARTIST, "Beta")
                .putExtra(MediaStore.EXTRA_MEDIA_ALBUM, "Second");
    }

    private void assertPlaysTheSecondAlbum() throws InterruptedException {
        MusicService musicService = service.get();
        BooleanSupplier done = () -> SelectionEvent.currentSelection() == 2
                && second.getPath().equals(String.valueOf(musicService.getQueue().getCurrentTrack()));
        // Polls for up to 300 rounds of about 20 ms each; the asserts below then report which part
        // failed.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(second.getPath(), String.valueOf(musicService.getQueue().getCurrentTrack()));
        assertEquals(2, SelectionEvent.currentSelection());
        // One track means only the matched album was queued, not the whole library.
        assertEquals(1, musicService.getQueue().getTrackCount());
    }

    @Test
    public void launchSearchPlaysTheMatchingAlbum() throws Exception {
        startMain(albumSearch());

        assertPlaysTheSecondAlbum();
    }

    @Test
    public void searchReachingTheOpenScreenPlaysTheMatchingAlbum() throws Exception {
        startMain();

        // newIntent delivers the search to the running activity instead of building a new one.
        controller.newIntent(albumSearch());

        assertPlaysTheSecondAlbum();
    }
}
