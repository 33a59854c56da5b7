/*
 * Scans folders of real files with FileScanService and checks what gmml.db then holds, through
 * MusicLibraryLoader, PlaylistLoader, MusicDatabaseSource and CueFile. setUp opens a fresh library
 * and creates a Music folder; tearDown detaches the library. The static scan helper is shared with
 * the other scanner tests. Cases covered: repeat scans, ignored folders, clean-up of deleted
 * files, cue sheets split into tracks, and one album name kept apart by folder.
 */
package prirelor.gmmp.data.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.data.cue.CueFile;
import prirelor.gmmp.data.library.MusicDatabaseSource;
import prirelor.gmmp.data.query.TrackQuery;
import prirelor.gmmp.data.track.CueTrack;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.loaders.LibraryLoaderInfo;
import prirelor.gmmp.loaders.LibraryLoaderResult;
import prirelor.gmmp.loaders.MusicLibraryLoader;
import prirelor.gmmp.loaders.PlaylistLoader;

/**
 * Real tagged files in a temp folder scanned by FileScanService into gmml.db, then read
 * back through the library source and the loaders the screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScanTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private MusicDatabaseSource library;
    private File music;

    @Before
    public void setUp() throws Exception {
        library = TestLibrary.open(context);
        music = tmp.newFolder("Music");
    }

    @After
    public void tearDown() {
        DataManager.getInstance().setDatabase(null);
    }

    /**
     * With no folders the intent carries no extras, which is how the delete_dead clean-up is sent.
     * With folders it always adds an empty ignore list.
     */
    public static void scan(String action, File... folders) {
        Intent intent = new Intent(action);
        if (folders.length > 0) {
            String[] paths = new String[folders.length];
            for (int i = 0; i < folders.length; i++) paths[i] = folders[i].getAbsolutePath();
            intent.putExtra("folders", paths);
            intent.putExtra("ignore_folders", new String[0]);
        }
        // The service is created under Robolectric and onHandleWork is called directly, so the
        // scan is finished when this returns.
        Robolectric.buildService(FileScanService.class).create().get().onHandleWork(intent);
    }

    /**
     * Category 3 lists all tracks, in the loader's default order.
     */
    private List<String> trackNames() {
        LibraryLoaderResult result = new MusicLibraryLoader(context,
                new LibraryLoaderInfo(-1, 3, false, 3, -1, -1, "")).loadResult();
        Cursor c = result.source.getCursor();
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("track_name")));
        c.close();
        return names;
    }

    @Test
    public void scanAddsTaggedFilesAndPlaylistsOnceAndCleansRemovedFiles() throws Exception {
        File album = new File(music, "A");
        prirelor.gmmp.data.AudioFiles.tagged(album, "01.wav", 2, "Rock Band", "Alb", "First", 1, 2004, "Rock");
        File second = prirelor.gmmp.data.AudioFiles.tagged(album, "02.wav", 2, "Rock Band", "Alb", "Second", 2, 2004, "Rock");
        try (FileWriter w = new FileWriter(new File(album, "list.m3u"))) {
            w.write("01.wav\n02.wav\n");
        }
        File skipped = new File(music, "Skip");
        // Third lives under Skip, which the intent marks as ignored, so it must not be scanned.
        prirelor.gmmp.data.AudioFiles.tagged(skipped, "03.wav", 2, "Other", "Other", "Third", 1, 2000, "Pop");

        // Built by hand rather than through scan, because scan always sends an empty ignore list.
        Intent intent = new Intent("prirelor.gmmp.filescanservice.scan");
        intent.putExtra("folders", new String[]{music.getAbsolutePath()});
        intent.putExtra("ignore_folders", new String[]{skipped.getAbsolutePath()});
        Robolectric.buildService(FileScanService.class).create().get().onHandleWork(intent);

        assertEquals(java.util.Arrays.asList("First", "Second"), trackNames());
        Cursor playlists = new PlaylistLoader(context).loadPlaylist().cursor;
        assertTrue(playlists.moveToFirst());
        // The display name is the playlist's file name without .m3u.
        assertEquals("list", playlists.getString(playlists.getColumnIndex("playlist_file_display_name")));
        playlists.close();

        // a second scan of the same folder adds nothing
        Robolectric.buildService(FileScanService.class).create().get().onHandleWork(intent);
        assertEquals(2, trackNames().size());

        // a file removed from disk goes from the library with the clean-up scan
        assertTrue(second.delete());
        // delete_dead with no folders drops tracks whose files no longer exist.
        scan("prirelor.gmmp.filescanservice.delete_dead");
        assertEquals(java.util.Arrays.asList("First"), trackNames());
    }

    @Test
    public void cueSheetBecomesOneLibraryTrackPerSheetTrack() throws Exception {
        File folder = new File(music, "C");
        prirelor.gmmp.data.AudioFiles.wav(folder, "live.wav", 10);
        try (FileWriter w = new FileWriter(new File(folder, "live.cue"))) {
            // Two tracks on a 10 s file, with INDEX 01 at 00:00:00 and 00:04:00
            // (minutes:seconds:frames). So Song starts at 4000 ms, the lengths are 4 s and 6 s,
            // and REM DATE gives year 2004.
            w.write("PERFORMER \"Band\"\nTITLE \"Live\"\nREM GENRE \"Concert\"\nREM DATE 2004-05-12\nFILE \"live.wav\" WAVE\n"
                    + "  TRACK 01 AUDIO\n    TITLE \"Intro\"\n    INDEX 01 00:00:00\n"
                    + "  TRACK 02 AUDIO\n    TITLE \"Song\"\n    INDEX 01 00:04:00\n");
        }
        // a sheet whose audio file is missing adds nothing
        try (FileWriter w = new FileWriter(new File(folder, "lost.cue"))) {
            w.write("PERFORMER \"Band\"\nTITLE \"Lost\"\nFILE \"gone.wav\" WAVE\n  TRACK 01 AUDIO\n    INDEX 01 00:00:00\n");
        }

        scan("prirelor.gmmp.filescanservice.scan", music);

        ArrayList<TrackItem> tracks = library.getSongs(context, TrackQuery.allTracks(context));
        // Only live.cue contributes. lost.cue names gone.wav, which does not exist, and live.wav
        // is not listed as a track of its own.
        assertEquals(2, tracks.size());
        CueTrack intro = (CueTrack) tracks.get(0);
        CueTrack song = (CueTrack) tracks.get(1);
        assertEquals("Intro", intro.getTitle());
        assertEquals("Song", song.getTitle());
        assertEquals(0, intro.getStartOffset());
        // Start offsets are in milliseconds and lengths in seconds. The last track runs to the end
        // of the file: 10 − 4 = 6 s.
        assertEquals(4000, song.getStartOffset());
        assertEquals(4, intro.getLength());
        assertEquals(6, song.getLength());
        assertEquals(2004, song.getCueSheet().getYear());
        // Genre comes from the sheet's REM GENRE line.
        assertEquals("Concert", song.getGenre());
        // Each cue track plays the audio file, not the sheet.
        assertTrue(intro.getUri().toString().endsWith("live.wav"));
    }

    @Test
    public void multiFileCueSheetMeasuresEachTrackAgainstItsOwnFile() throws Exception {
        File folder = new File(music, "M");
        prirelor.gmmp.data.AudioFiles.wav(folder, "one.wav", 10);
        prirelor.gmmp.data.AudioFiles.wav(folder, "two.wav", 6);
        File sheet = new File(folder, "two-files.cue");
        try (FileWriter w = new FileWriter(sheet)) {
            w.write("FILE \"one.wav\" WAVE\n  TRACK 01 AUDIO\n    INDEX 01 00:00:00\n"
                    + "FILE \"two.wav\" WAVE\n  TRACK 02 AUDIO\n    INDEX 01 00:00:00\n");
        }

        // Parsed directly with CueFile, without a scan. Each FILE block's track is measured
        // against its own file, giving 10 s and 6 s rather than both from one duration.
        ArrayList tracks = new CueFile(context, sheet).getTracks();
        assertEquals(2, tracks.size());
        assertEquals(10, ((CueTrack) tracks.get(0)).getLength());
        assertEquals(6, ((CueTrack) tracks.get(1)).getLength());
    }

    @Test
    public void sameAlbumInTwoFoldersStaysTwoAlbumsByDefault() throws Exception {
        prirelor.gmmp.data.AudioFiles.tagged(new File(music, "X"), "01.wav", 1, "Band", "Alb", "One", 1, 2004, "Rock");
        prirelor.gmmp.data.AudioFiles.tagged(new File(music, "Y"), "01.wav", 1, "Band", "Alb", "Two", 1, 2004, "Rock");

        // Same artist, album and year in folders X and Y: with default settings the scan creates
        // two Alb rows.
        scan("prirelor.gmmp.filescanservice.scan", music);

        Cursor c = library.rawQuery("SELECT COUNT(*) FROM albums WHERE album = ?", new String[]{"Alb"});
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getInt(0));
        c.close();
    }
}
