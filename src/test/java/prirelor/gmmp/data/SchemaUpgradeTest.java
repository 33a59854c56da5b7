/*
 * Builds a version-5 gmml.db by hand, with one album, genre, track and queue row, then opens it
 * through GmmlDatabaseHelper so its upgrade runs. The checks are: version 9, three new tracks
 * columns, zeroed counters, and cascading deletes from tracks into playlist_table and the new
 * bookmarks table. setUp resets the shared helper first and tearDown releases it, because the
 * helper is a process-wide singleton.
 */
package prirelor.gmmp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A gmml.db of an older version is brought to the current schema when the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class SchemaUpgradeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestLibrary.reset();
    }

    @After
    public void tearDown() {
        GmmlDatabaseHelper.release();
    }

    @Test
    public void version5DatabaseIsUpgradedAndKeepsItsRows() {
        // The file has to be where the helper opens gmml.db, so it is created in the app's
        // database directory before the helper exists.
        File path = context.getDatabasePath("gmml.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE artists (artist_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT NOT NULL, artist_rating INTEGER)");
        old.execSQL("CREATE TABLE albums (album_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT NOT NULL, album_year INTEGER, album_rating INTEGER, album_art TEXT)");
        old.execSQL("CREATE TABLE genres (genre_id INTEGER PRIMARY KEY AUTOINCREMENT, genre TEXT NOT NULL)");
        old.execSQL("CREATE TABLE tracks (song_id INTEGER PRIMARY KEY AUTOINCREMENT, track_name TEXT, track_no INTEGER, album_id INTEGER NOT NULL, genre_id INTEGER NOT NULL, track_year INTEGER, track_duration INTEGER, song_rating INTEGER, playcount INTEGER, track_uri TEXT NOT NULL)");
        old.execSQL("CREATE TABLE playlist_table (playlist_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_position INTEGER, playlist_track_id INTEGER, FOREIGN KEY(playlist_track_id) REFERENCES tracks(song_id))");
        old.execSQL("INSERT INTO albums (album) VALUES ('Alb')");
        old.execSQL("INSERT INTO genres (genre) VALUES ('Rock')");
        // Inserting NULL playcount and song_rating gives the upgrade values to turn into 0.
        old.execSQL("INSERT INTO tracks (track_name, album_id, genre_id, track_uri, playcount, song_rating) VALUES ('T', 1, 1, '/m/t.mp3', NULL, NULL)");
        old.execSQL("INSERT INTO playlist_table (playlist_position, playlist_track_id) VALUES (0, 1)");
        // Stamps version 5 into the file; the helper's open compares this against its current
        // version 9.
        old.setVersion(5);
        // Closed so the helper can open the same file itself.
        old.close();

        SQLiteDatabase db = GmmlDatabaseHelper.getInstance(context).getWritableDatabase();

        assertEquals(9, db.getVersion());
        Set<String> columns = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(tracks)", null);
        while (c.moveToNext()) columns.add(c.getString(c.getColumnIndex("name")));
        c.close();
        assertTrue(columns.containsAll(java.util.Arrays.asList("disc_no", "track_date_added", "track_last_played")));

        c = db.rawQuery("SELECT playcount, song_rating FROM tracks", null);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0));
        assertEquals(0, c.getInt(1));
        c.close();

        // the rebuilt queue table and the new bookmarks table follow their track on delete
        db.execSQL("INSERT INTO bookmarks (song_id, bookmark_time, manual) VALUES (1, 1000, 0)");
        db.delete("tracks", "song_id=1", null);
        assertEquals(0, count(db, "playlist_table"));
        assertEquals(0, count(db, "bookmarks"));
    }

    /**
     * COUNT(*) always returns exactly one row, so moveToFirst needs no check. The table name is
     * concatenated because a bound parameter cannot name a table.
     */
    private static long count(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }
}
