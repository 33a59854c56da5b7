/*
 * Runs MediaLibraryIngest edits on a library of two scanned files, one per artist and album, and
 * reads the outcome back through MusicDatabaseSource or raw SQL. setUp opens a fresh library,
 * scans both files and keeps the first. tearDown detaches the library. Each ingest is closed
 * before its results are read. The tests cover a rating and play-count batch, an artist merge,
 * removal of missing files, and normalizing a cue track URI.
 */
package prirelor.gmmp.data.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.data.GmmlDatabaseHelper;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.data.library.MusicDatabaseSource;

/** The library editing API on a scanned library, in the batch order its callers use. */
@RunWith(RobolectricTestRunner.class)
public class LibraryEditTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private MusicDatabaseSource library;
    private File first;

    @Before
    public void setUp() throws Exception {
        library = TestLibrary.open(context);
        File music = tmp.newFolder("Music");
        first = AudioFiles.tagged(new File(music, "A"), "01.wav", 2, "Rock Band", "Zed", "One", 1, 2004, "Rock");
        AudioFiles.tagged(new File(music, "B"), "01.wav", 2, "The Band", "Alb", "Two", 1, 1999, "Rock");
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);
    }

    @After
    public void tearDown() {
        DataManager.getInstance().setDatabase(null);
    }

    /**
     * Returns the first column of the first row, or -1 when nothing matches. The removal test
     * relies on -1 to show an album is gone.
     */
    private long id(String sql, String arg) {
        Cursor c = library.rawQuery(sql, new String[]{arg});
        long id = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        return id;
    }

    /**
     * COUNT(*) yields exactly one row, and the table name is concatenated because it cannot be a
     * bound parameter.
     */
    private long count(String table) {
        Cursor c = library.rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    @Test
    public void editsCommitInABatchAndCloseLeavesNoTransactionOpen() {
        long song = library.getSongIdByPath(first.getAbsolutePath());
        MediaLibraryIngest ingest = new MediaLibraryIngest(context);
        // The batch follows the callers' order: begin, edits, mark successful, end, then close.
        // From a fresh scan the play count goes 0 to 1 and the rating reads back as exactly 3.5.
        ingest.beginTransaction();
        ingest.setRating(song, 3.5f);
        ingest.incrementPlayCount(song);
        ingest.setTransactionSuccessful();
        ingest.endTransaction();
        ingest.close();

        // The helper is fetched only to check that no transaction was left open. release then
        // balances that getInstance.
        assertFalse(GmmlDatabaseHelper.getInstance(context).getWritableDatabase().inTransaction());
        GmmlDatabaseHelper.release();
        assertEquals(3.5f, library.getRating(song), 0f);
        assertEquals(1, library.getPlayCount(song));
    }

    @Test
    public void renamingAnArtistToAnExistingOneMergesThem() {
        long theBand = id("SELECT artist_id FROM artists WHERE artist = ?", "The Band");
        MediaLibraryIngest ingest = new MediaLibraryIngest(context);
        // Renaming "The Band" to the name "Rock Band" already holds folds the two into one artist
        // row, so both tracks list under Rock Band.
        ingest.updateArtist(theBand, "Rock Band");
        ingest.close();

        assertEquals(1, count("artists"));
        assertEquals(2, library.getTracksByArtistName(context, "Rock Band", false).size());
    }

    @Test
    public void removingMissingFilesDropsTheirTracksAndEmptyAlbums() {
        // Deleting Music/A/01.wav leaves its track row pointing at nothing. removeMissingTracks
        // returns how many it dropped, here 1.
        first.delete();
        MediaLibraryIngest ingest = new MediaLibraryIngest(context);
        assertEquals(1, ingest.removeMissingTracks());
        ingest.close();

        assertEquals(1, count("tracks"));
        // Zed had only that track, so its album row goes too and only Alb remains.
        assertEquals(1, count("albums"));
        assertEquals(-1, id("SELECT album_id FROM albums WHERE album = ?", "Zed"));
    }

    @Test
    public void uriUpgradeKeepsTheCuePrefix() throws Exception {
        long song = id("SELECT song_id FROM tracks WHERE track_name = ?", "One");
        File dir = first.getParentFile().getParentFile();
        ContentValues uri = new ContentValues();
        // A "/CUE|" URI whose path contains a redundant A/../A segment, written straight into
        // tracks so fixUriFormats has something to normalize.
        uri.put("track_uri", "/CUE|" + dir + "/A/../A/01.wav");
        GmmlDatabaseHelper.getInstance(context).getWritableDatabase()
                .update("tracks", uri, "song_id = ?", new String[]{String.valueOf(song)});
        // Gives back this reference before the ingest opens its own.
        GmmlDatabaseHelper.release();

        MediaLibraryIngest ingest = new MediaLibraryIngest(context);
        // For example, "/CUE|…/Music/A/../A/01.wav" becomes "/CUE|…/Music/A/01.wav": the path
        // after the prefix is canonicalized and the prefix is kept.
        ingest.fixUriFormats();
        ingest.close();

        Cursor c = library.rawQuery("SELECT track_uri FROM tracks WHERE song_id = ?", new String[]{String.valueOf(song)});
        assertTrue(c.moveToFirst());
        assertEquals("/CUE|" + first.getCanonicalPath(), c.getString(0));
        c.close();
    }
}
