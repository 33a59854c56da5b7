/*
 * Queries a three-track library through MusicLibraryLoader, GenreStatsQuery, SearchLoader and the
 * name-based lookups of MusicDatabaseSource. The library holds Beta (3 s) and Alpha (5 s) by Rock
 * Band on Zed in Rock, and Gamma (4 s) by Hard Rock on Alb in Pop. Loader categories 1, 2 and 3
 * list artists, albums and tracks. Their order follows sort preferences read when the loader runs.
 * Each test closes the cursors it gets.
 */
package prirelor.gmmp.data.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prirelor.gmmp.adapters.a.AlphabetCursorIndexer;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.CursorCache;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.data.cursor.CursorHolder;
import prirelor.gmmp.data.filter.GenreStatsQuery;
import prirelor.gmmp.data.library.MusicDatabaseSource;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.loaders.LibraryLoaderInfo;
import prirelor.gmmp.loaders.LibraryLoaderResult;
import prirelor.gmmp.loaders.MusicLibraryLoader;
import prirelor.gmmp.loaders.SearchLoader;

/**
 * A scanned library listed, sorted, counted and searched through the loaders and the
 * library source.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryQueryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private MusicDatabaseSource library;

    @Before
    public void setUp() throws Exception {
        library = TestLibrary.open(context);
        File music = tmp.newFolder("Music");
        AudioFiles.tagged(new File(music, "A"), "01.wav", 3, "Rock Band", "Zed", "Beta", 1, 2004, "Rock");
        AudioFiles.tagged(new File(music, "A"), "02.wav", 5, "Rock Band", "Zed", "Alpha", 2, 2004, "Rock");
        AudioFiles.tagged(new File(music, "B"), "01.wav", 4, "Hard Rock", "Alb", "Gamma", 1, 1999, "Pop");
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);
    }

    @After
    public void tearDown() {
        DataManager.getInstance().setDatabase(null);
    }

    /**
     * Loads one category through MusicLibraryLoader on the calling thread, collects the named
     * column from every row, and closes the cursor.
     */
    private List<String> list(int category, String column) {
        LibraryLoaderResult result = new MusicLibraryLoader(context,
                new LibraryLoaderInfo(-1, category, false, category, -1, -1, "")).loadResult();
        Cursor c = result.source.getCursor();
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(c.getColumnIndex(column)));
        c.close();
        return values;
    }

    @Test
    public void browseListsFollowTheSortPreferences() {
        LibraryLoaderResult artists = new MusicLibraryLoader(context,
                new LibraryLoaderInfo(-1, 1, false, 1, -1, -1, "")).loadResult();
        // Category 1 is the all-artists list, named artist.all, served with an
        // AlphabetCursorIndexer adapter.
        assertEquals("artist.all", artists.source.getName());
        assertTrue(artists.adapter instanceof AlphabetCursorIndexer);
        artists.source.getCursor().close();

        // The default order is alphabetical: Hard Rock before Rock Band, Alb before Zed, and
        // Alpha, Beta, Gamma.
        assertEquals(Arrays.asList("Hard Rock", "Rock Band"), list(1, "artist"));
        assertEquals(Arrays.asList("Alb", "Zed"), list(2, "album"));
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), list(3, "track_name"));

        // sort_order_by_all_songs[7] is track_name descending, [8] duration ascending
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lib_song_all_sort2", "7").commit();
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), list(3, "track_name"));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lib_song_all_sort2", "8").commit();
        // By duration ascending: Beta 3 s, Gamma 4 s, Alpha 5 s.
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), list(3, "track_name"));

        // per-row stats of the Rock genre: one artist, one album, two tracks
        Cursor genres = library.rawQuery("SELECT genre_id FROM genres WHERE genre = ?", new String[]{"Rock"});
        genres.moveToFirst();
        // Takes the genre's id. Rock holds only Rock Band's two tracks on Zed, since Gamma is Pop.
        Cursor stats = new GenreStatsQuery().query(context, genres.getLong(0));
        genres.close();
        assertTrue(stats.moveToFirst());
        assertEquals(1, stats.getInt(stats.getColumnIndex("artist_count")));
        assertEquals(1, stats.getInt(stats.getColumnIndex("album_count")));
        assertEquals(2, stats.getInt(stats.getColumnIndex("track_count")));
        stats.close();
    }

    @Test
    public void textSearchMatchesEveryWordAndEmptySearchFindsNothing() {
        // Every word must match. Hard Rock lacks "band", so key 1 has one row (Rock Band) and key
        // 3 has Rock Band's two tracks.
        CursorCache results = new SearchLoader(context, "rock band", false).loadSearchResults();
        assertEquals(1, ((CursorHolder) results.get(1)).getCursor().getCount());
        assertEquals(2, ((CursorHolder) results.get(3)).getCursor().getCount());
        results.close();

        // An empty query gives an empty cache, not the whole library.
        assertTrue(new SearchLoader(context, "", false).loadSearchResults().isEmpty());
    }

    @Test
    public void voiceSearchFindsTracksByLooseNames() {
        // Exact matching ignores case: "rock band" finds both Rock Band tracks.
        ArrayList<TrackItem> exact = library.getTracksByArtistName(context, "rock band", false);
        assertEquals(2, exact.size());
        // Only the loose flag ignores the punctuation in "rock-band!". Without it nothing matches;
        // with it both tracks do.
        assertEquals(0, library.getTracksByArtistName(context, "rock-band!", false).size());
        assertEquals(2, library.getTracksByArtistName(context, "rock-band!", true).size());
        // With a null path argument, "gamma" finds the one track titled Gamma.
        assertEquals(1, library.getTracksByPath(context, null, "gamma", false).size());
        // Artist and album together narrow the result to Alb's single track.
        assertEquals(1, library.getTracksByAlbumName(context, "Hard Rock", "Alb", false).size());
    }
}
