/*
 * Checks how ServiceTestBase's running service reacts to library events. A first scan with the
 * initial-scan flag set fills an empty queue. A SongTableEvent of edited tags keyed by file path
 * updates the queued entries. A service that was destroyed leaves no receiver for media-mount
 * broadcasts.
 */
package prirelor.gmmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.events.SongTableEvent;

/**
 * The service's library hooks: the first scan fills an empty queue, tag edits refresh the
 * queue entries.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryHooksTest extends ServiceTestBase {

    @Test
    public void initialScanPutsALibraryTrackIntoTheEmptyQueue() throws Exception {
        AudioFiles.tagged(tmp.getRoot(), "a.wav", 1, "Artist A", "Album A", "Song A", 1, 2001, "Rock");
        // The first-run dialog sets the flag, then starts the scan.
        prefs().edit().putBoolean("scanner_initial_scan", true).commit();
        scanLibrary(tmp.getRoot());
        // One tagged file in the folder gives exactly one queued track.
        waitFor(() -> service.queue.getTrackCount() == 1);
        assertTrue(queued(0).endsWith("a.wav"));
    }

    @Test
    public void tagEditsRefreshTheQueuedTracks() throws Exception {
        File f = wav("a.wav");
        enqueue(f);
        // As the tag editor hands its written tags on when it closes.
        UriTrack edited = new UriTrack(-1L, Uri.parse(f.getAbsolutePath()));
        edited.setInfo("New Artist", "New Title", 4);
        // Keyed by the same absolute path the file was queued with; the value is the edited
        // UriTrack carrying the new artist and title.
        Hashtable<String, Object> tags = new Hashtable<>();
        tags.put(f.getAbsolutePath(), edited);
        SongTableEvent.post(tags);
        waitFor(() -> "New Title".equals(service.queue.getTrack(0).getTitle()));
        assertEquals("New Artist", service.queue.getTrack(0).getArtist());
    }

    @Test
    public void aMediaMountAfterTheServiceStoppedIsIgnored() throws Exception {
        // The base service is destroyed first. A second service is then created with scan-on-mount
        // enabled and destroyed too, and the field is cleared afterwards.
        controller.destroy();
        prefs().edit().putBoolean("scanner_scan_on_sdcard_mount", true).commit();
        controller = Robolectric.buildService(MusicService.class).create();
        controller.destroy();
        controller = null;

        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard"));
        // The empty receiver list is the real check; sending the broadcast afterwards shows the
        // mount goes out with no service receiving it.
        assertTrue(shadowOf(app).getReceiversForIntent(mounted).isEmpty());
        app.sendBroadcast(mounted);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
