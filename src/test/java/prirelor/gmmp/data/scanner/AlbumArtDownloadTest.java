/*
 * Scans two tagged albums, then asks AlbumArtFinder for each album's art while an
 * ITunesSearchServer runs over a temp image folder. setUp opens a fresh library and writes a
 * single 20x20 PNG. tearDown stops the server and detaches the library from DataManager. The test
 * checks that the returned path is a real file, that the same path is stored as the album's
 * album_art, and that the other album gets null.
 */
package prirelor.gmmp.data.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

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
import prirelor.gmmp.data.art.AlbumArtFinder;
import prirelor.gmmp.data.library.MusicDatabaseSource;
import prirelor.gmmp.testserver.ITunesSearchServer;

/** Art for a scanned album is downloaded from the iTunes search (the stand-in on this machine). */
@RunWith(RobolectricTestRunner.class)
public class AlbumArtDownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private MusicDatabaseSource library;
    private ITunesSearchServer server;

    @Before
    public void setUp() throws Exception {
        library = TestLibrary.open(context);
        File images = tmp.newFolder("itunes");
        Bitmap cover = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The name "Rock Band - Zed" pairs the artist and album of the first scanned album. The
        // second album has no image file.
        try (FileOutputStream out = new FileOutputStream(new File(images, "Rock Band - Zed.png"))) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server = ITunesSearchServer.start(images);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        DataManager.getInstance().setDatabase(null);
    }

    /**
     * Assumes the album exists: moveToFirst is not checked, so a missing name makes getLong fail.
     */
    private long albumId(String album) {
        Cursor c = library.rawQuery("SELECT album_id FROM albums WHERE album = ?", new String[]{album});
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    @Test
    public void missingArtIsDownloadedSavedAndRecordedForTheAlbum() throws Exception {
        File music = tmp.newFolder("Music");
        AudioFiles.tagged(new File(music, "A"), "01.wav", 2, "Rock Band", "Zed", "One", 1, 2004, "Rock");
        AudioFiles.tagged(new File(music, "B"), "01.wav", 2, "Nobody", "Unknown Album", "Two", 1, 2004, "Rock");
        // Runs FileScanService over Music on this thread through LibraryScanTest.scan, so both
        // albums are in gmml.db afterwards.
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);

        long zed = albumId("Zed");
        // Returns the saved image's path, or null when no art is found.
        String path = AlbumArtFinder.findAlbumArt(context, zed, "Rock Band", "Zed", true, true);

        assertNotNull(path);
        assertTrue(new File(path).isFile());
        Cursor c = library.queryAlbumTracks(context, zed, null);
        assertEquals(path, c.getString(c.getColumnIndex("album_art")));
        c.close();

        // no image answers the other album's search
        assertNull(AlbumArtFinder.findAlbumArt(context, albumId("Unknown Album"), "Nobody", "Unknown Album", true, true));
    }
}
