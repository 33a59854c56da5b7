/*
 * Checks a full round trip of the track statistics backup on a scanned two-track library. Ratings
 * and one play are set through MediaLibraryIngest, then `backupTrackStats` is expected to write
 * stats.xml under external storage and to put the ratings into the files' tags. One track's stats
 * are then zeroed and `restoreTrackStats` must bring its rating and play count back from the
 * backup. The same ingest object is used for every write and is closed at the end.
 */
package prirelor.gmmp.data.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.data.backup.TrackStatsBackup;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.data.library.MusicDatabaseSource;

/** The statistics backup writes stats.xml and the ratings into every rated file's tags; restore reads them back. */
@RunWith(RobolectricTestRunner.class)
public class TrackStatsBackupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private MusicDatabaseSource library;

    @Before
    public void setUp() throws Exception {
        // Each test opens a fresh library; tearDown clears the singleton's database afterwards.
        library = TestLibrary.open(context);
    }

    @After
    public void tearDown() {
        DataManager.getInstance().setDatabase(null);
    }

    @Test
    public void backupWritesStatsAndRatingTagsAndRestoreBringsThemBack() throws Exception {
        File music = tmp.newFolder("Music");
        File one = AudioFiles.tagged(new File(music, "A"), "01.wav", 2, "Band", "Alb", "One", 1, 2004, "Rock");
        File two = AudioFiles.tagged(new File(music, "A"), "02.wav", 2, "Band", "Alb", "Two", 2, 2004, "Rock");
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);
        MediaLibraryIngest ingest = new MediaLibraryIngest(context);
        // Song ids come from the scanned paths, so the scan must finish before any rating is set.
        ingest.setRating(library.getSongIdByPath(one.getAbsolutePath()), 3.5f);
        ingest.setRating(library.getSongIdByPath(two.getAbsolutePath()), 2f);
        ingest.incrementPlayCount(library.getSongIdByPath(two.getAbsolutePath()));

        TrackStatsBackup.backupTrackStats(context);

        String xml = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "gmmp/stats.xml").toPath()),
                StandardCharsets.UTF_8);
        // Uri and Rating must sit next to each other in the XML, with the rating written as 3.5.
        assertTrue(xml.contains("<Uri>" + one.getAbsolutePath() + "</Uri><Rating>3.5</Rating>"));
        // The tag holds 7 for the 3.5 rating and 4 for the 2 rating, so the tag value differs from
        // the library value.
        assertEquals(7, new Tag(one.getAbsolutePath()).getRating());
        assertEquals(4, new Tag(two.getAbsolutePath()).getRating());

        // Zeroes the second track's rating and play count, so the values read after restore can
        // only come from the backup.
        ingest.updateTrackStats(two.getAbsolutePath(), 0f, 0, 0, 0);
        TrackStatsBackup.restoreTrackStats(context);
        long song = library.getSongIdByPath(two.getAbsolutePath());
        assertEquals(2f, library.getRating(song), 0f);
        // The single incrementPlayCount call before the backup gives the expected count of 1.
        assertEquals(1, library.getPlayCount(song));
        ingest.close();
    }
}
