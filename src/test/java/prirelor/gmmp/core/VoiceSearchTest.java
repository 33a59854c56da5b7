/*
 * Sends play-from-search requests to a MediaSessionCallback built on the service's media session
 * and checks which scanned tracks end up queued and playing. library() writes three tagged WAV
 * files, two of them by Artist B, registers each with ShadowMediaPlayer, and scans them so the
 * search has library rows to match.
 */
package prirelor.gmmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import prirelor.gmmp.data.AudioFiles;

/**
 * Play-from-search requests through the service's media session, resolved against a
 * scanned library and played.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest extends ServiceTestBase {

    private void library() throws Exception {
        for (String[] t : new String[][] { { "a.wav", "Artist A", "Song A" }, { "b.wav", "Artist B", "Song B" },
                { "c.wav", "Artist B", "Song C" } }) {
            // Each file is tagged with its artist, an album named after the artist, its title and
            // the same year and genre.
            File f = AudioFiles.tagged(tmp.getRoot(), t[0], 1, t[1], "Album " + t[1], t[2], 1, 2001, "Rock");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        scanLibrary(tmp.getRoot());
    }

    /** The session's search request, as the session hands it to the service's callback. */
    private void playFromSearch(String query, Bundle extras) {
        // A new callback is built for each request around service.mediaSession and called
        // directly, without going through a session controller.
        new MediaSessionCallback(service.mediaSession).onPlayFromSearch(query, extras);
    }

    @Test
    public void artistSearchPlaysThatArtistsTracks() throws Exception {
        library();
        Bundle extras = new Bundle();
        // With artist focus, both Artist B tracks are queued; either may play first, so the
        // assertion accepts b or c.
        extras.putString(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE);
        extras.putString(MediaStore.EXTRA_MEDIA_ARTIST, "Artist B");
        // The query text has extra words around the artist; the extras name the artist on their
        // own.
        playFromSearch("Artist B on PrireLor Music Player", extras);
        waitFor(() -> state() == 2);
        assertEquals(2, service.queue.getTrackCount());
        assertTrue(playing().contains("b.wav") || playing().contains("c.wav"));
    }

    @Test
    public void freeTextSearchFallsBackToTheTitle() throws Exception {
        library();
        // With no extras, the text "song c" matches only the title "Song C" despite the case; the
        // message shows the first two queued entries if more than one track is found.
        playFromSearch("song c", null);
        waitFor(() -> state() == 2);
        assertEquals(queued(0) + " " + queued(1), 1, service.queue.getTrackCount());
        assertTrue(playing(), playing().contains("c.wav"));
    }

    @Test
    public void queryWithExtrasButNoFocusStillPlaysTheSong() throws Exception {
        library();
        // An empty Bundle has no focus, and this case ends the same way as the null extras above.
        playFromSearch("song b", new Bundle());
        waitFor(() -> state() == 2);
        assertEquals(1, service.queue.getTrackCount());
        assertTrue(playing(), playing().contains("b.wav"));
    }
}
