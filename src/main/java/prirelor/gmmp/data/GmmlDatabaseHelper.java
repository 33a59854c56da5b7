/*
 * Creates and migrates a SQLite music library (artists, albums, genres, tracks, tags, relation
 * tables, playlists, playlist files and bookmarks) at schema version 9, and shares one helper
 * through a reference-counted singleton. Callers get the helper with getInstance and must balance
 * each call with one release; the count reaching zero closes the helper and clears it. A new
 * install runs onCreate, which builds the whole version 9 schema at once. An older database runs
 * onUpgrade, which applies every step newer than its old version. onOpen turns on foreign key
 * enforcement for each connection, and the cascading deletes depend on it.
 */
package prirelor.gmmp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import prirelor.gmmp.util.Logger;

public class GmmlDatabaseHelper extends SQLiteOpenHelper {

    /** Singleton */
    private static GmmlDatabaseHelper instance = null;

    /** number of references handed out */
    private static int refCount = 0;

    /** Private constructor. */
    private GmmlDatabaseHelper(Context context) {
        // The file name and version 9 are fixed here; raising the version makes SQLiteOpenHelper
        // call onUpgrade with the stored old version, so onCreate and the full upgrade chain must
        // produce the same schema.
        super(context, "gmml.db", null, 9);
    }

    /** Assures that only one instance of this helper is ever created */
    public synchronized static GmmlDatabaseHelper getInstance(Context context) {
        // Only the context from the first call after a reset is used; contexts passed while an
        // instance exists are ignored.
        if (instance == null) {
            instance = new GmmlDatabaseHelper(context);
        }
        // The count rises even when the instance already existed. For example, two getInstance
        // calls followed by one release leave the count at 1 and the database open.
        refCount++;

        return instance;
    }

    public synchronized static void release() {
        assert instance != null;

        refCount--;

        // Close happens once the count drops to zero; clearing the field makes the next
        // getInstance build a fresh helper and open the file again.
        if (refCount <= 0) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug("GMMLDatabaseHelper", "Creating gmml.db version 9");

        // All schema statements share one transaction, so a failure part way never commits only
        // some of the tables.
        db.beginTransaction();
        try {
            // Primary tables
            db.execSQL("CREATE TABLE artists (" + "artist_id INTEGER PRIMARY KEY AUTOINCREMENT," + "artist TEXT NOT NULL," + "artist_rating INTEGER" + ");");

            db.execSQL("CREATE TABLE albums (" + "album_id INTEGER PRIMARY KEY AUTOINCREMENT," + "album TEXT NOT NULL," + "album_year INTEGER," + "album_rating INTEGER," + "album_art TEXT" + ");");

            db.execSQL("CREATE TABLE genres (" + "genre_id INTEGER PRIMARY KEY AUTOINCREMENT," + "genre TEXT NOT NULL" + ");");

            // album_id and genre_id are NOT NULL foreign keys, so with enforcement on, a track row
            // needs an existing album and genre. The 0 defaults on song_rating and playcount match
            // what upgrade steps 8 and 9 backfill for older rows.
            db.execSQL("CREATE TABLE tracks (" + "song_id INTEGER PRIMARY KEY AUTOINCREMENT," + "track_name TEXT," + "track_no INTEGER," + "disc_no INTEGER," + "album_id INTEGER NOT NULL," + "genre_id INTEGER NOT NULL," + "track_year INTEGER," + "track_duration INTEGER," + "song_rating INTEGER DEFAULT 0," + "playcount INTEGER DEFAULT 0," + "track_uri TEXT NOT NULL," + "track_date_added  INTEGER," + "track_last_played  INTEGER," + "FOREIGN KEY(genre_id) REFERENCES genres(genre_id)," + "FOREIGN KEY(album_id) REFERENCES albums(album_id));");

            // Tags
            db.execSQL("CREATE TABLE tags (" + "tag_id INTEGER PRIMARY KEY AUTOINCREMENT," + "tag TEXT NOT NULL" + ");");

            // Tag Relation tables (many to many.  Albums can have multiple tags.  Tags can be applied to multiple albums, etc.)
            db.execSQL("CREATE TABLE song_tags (" + "tag_id INTEGER NOT NULL," + "song_id INTEGER NOT NULL," + "FOREIGN KEY(tag_id) REFERENCES tags(tag_id)," + "FOREIGN KEY(song_id) REFERENCES tracks(song_id)" + ");");

            // The relation tables have no key or uniqueness constraint, so the code that inserts
            // pairs decides whether the same pair can appear twice.
            db.execSQL("CREATE TABLE album_tags (" + "tag_id INTEGER NOT NULL," + "album_id INTEGER NOT NULL," + "FOREIGN KEY(tag_id) REFERENCES tags(tag_id)," + "FOREIGN KEY(album_id) REFERENCES albums(album_id)" + ");");

            db.execSQL("CREATE TABLE artist_tags (" + "tag_id INTEGER NOT NULL," + "artist_id INTEGER NOT NULL," + "FOREIGN KEY(tag_id) REFERENCES tags(tag_id)," + "FOREIGN KEY(artist_id) REFERENCES artists(artist_id)" + ");");

            // Artist albums/songs/albumArtist to album relational tables
            db.execSQL("CREATE TABLE artist_albums (" + "artist_id INTEGER NOT NULL," + "album_id INTEGER NOT NULL," + "FOREIGN KEY(artist_id) REFERENCES artists(artist_id)," + "FOREIGN KEY(album_id) REFERENCES albums(album_id)" + ");");

            db.execSQL("CREATE TABLE artist_tracks (" + "artist_id INTEGER NOT NULL," + "song_id INTEGER NOT NULL," + "FOREIGN KEY(artist_id) REFERENCES artists(artist_id)," + "FOREIGN KEY(song_id) REFERENCES tracks(song_id)" + ");");

            db.execSQL("CREATE TABLE albumartist_albums (" + "artist_id INTEGER NOT NULL," + "album_id INTEGER NOT NULL," + "FOREIGN KEY(artist_id) REFERENCES artists(artist_id)," + "FOREIGN KEY(album_id) REFERENCES albums(album_id)" + ");");

            // Create all the indexes
            db.execSQL("CREATE INDEX track_genre_idx ON tracks(genre_id);");
            // Each foreign key column in tracks and in the relation tables gets its own index, so
            // joins in either direction avoid full scans.
            db.execSQL("CREATE INDEX track_album_idx ON tracks(album_id);");
            db.execSQL("CREATE INDEX tracktag_tag_idx ON song_tags(tag_id);");
            db.execSQL("CREATE INDEX tag_track_idx ON song_tags(song_id);");
            db.execSQL("CREATE INDEX albumtag_tag_idx ON album_tags(tag_id);");
            db.execSQL("CREATE INDEX albumtag_album_idx ON album_tags(album_id);");
            db.execSQL("CREATE INDEX artisttag_tag_idx ON artist_tags(tag_id);");
            db.execSQL("CREATE INDEX artisttag_artist_idx ON artist_tags(artist_id);");
            db.execSQL("CREATE INDEX artistalbum_artist_idx ON artist_albums(artist_id);");
            db.execSQL("CREATE INDEX artistalbum_album_idx ON artist_albums(album_id);");
            db.execSQL("CREATE INDEX artisttrack_artist_idx ON artist_tracks(artist_id);");
            db.execSQL("CREATE INDEX artisttrack_track_idx ON artist_tracks(song_id);");
            db.execSQL("CREATE INDEX albumartistalbum_artist_idx ON " + "albumartist_albums(artist_id);");
            db.execSQL("CREATE INDEX albumartistalbum_album_idx ON " + "albumartist_albums(album_id);");
            // These indexes serve lookups by artist name, album name, track URI and genre name.
            db.execSQL("CREATE INDEX artist_artist_idx ON artists(artist);");
            db.execSQL("CREATE INDEX album_album_idx ON albums(album);");
            db.execSQL("CREATE INDEX track_trackuri_idx ON tracks(track_uri);");
            db.execSQL("CREATE INDEX genre_genre_idx ON genres(genre);");

            // Playlist tables
            db.execSQL("CREATE TABLE playlist_table (" + "playlist_id INTEGER PRIMARY KEY AUTOINCREMENT," + "playlist_position INTEGER," + "playlist_track_id INTEGER," + "FOREIGN KEY(playlist_track_id) REFERENCES tracks(song_id) ON DELETE CASCADE" + ");");
            db.execSQL("CREATE INDEX playlisttrack_track_idx ON playlist_table(playlist_track_id);");

            // Playlist file table
            db.execSQL("CREATE TABLE playlist_file_table (" + "playlist_file_id INTEGER PRIMARY KEY AUTOINCREMENT," + "playlist_file_uri TEXT NOT NULL," + "playlist_file_display_name TEXT NOT NULL," + "UNIQUE(playlist_file_uri) ON CONFLICT IGNORE" + ");");

            // Track bookmarks
            db.execSQL("CREATE TABLE bookmarks (" + "bookmark_id INTEGER PRIMARY KEY AUTOINCREMENT," + "song_id INTEGER NOT NULL," + "bookmark_time INTEGER NOT NULL," + "manual INTEGER NOT NULL," + "FOREIGN KEY(song_id) REFERENCES tracks(song_id) ON DELETE CASCADE" + ");");
            // Bookmarks cascade on track deletion in the same way as playlist entries.
            db.execSQL("CREATE INDEX bookmarker_track_idx ON bookmarks(song_id);");

            // Reached only if every statement above succeeded; without this mark, endTransaction
            // does not commit.
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            // The error is logged and swallowed, so onCreate returns normally even though nothing
            // was committed.
            Logger.logError("GMMLDatabaseHelper", t);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info("GMMLDatabaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion);

        // The same single-transaction rule as onCreate applies here. The version blocks below use
        // `<=` and are not exclusive, so every block from the old version onward runs in order.
        // For example, oldVersion 6 runs the blocks for 6, 7 and 8, and oldVersion 1 runs all
        // eight.
        db.beginTransaction();
        try {
            // Playlist tables
            if (oldVersion <= 1) {
                // This creates the playlist table without cascading deletes; the block for version
                // 6 and below later rebuilds it, so a version 1 database ends with the same table
                // as a fresh install.
                db.execSQL("CREATE TABLE playlist_table (" + "playlist_id INTEGER PRIMARY KEY AUTOINCREMENT," + "playlist_position INTEGER," + "playlist_track_id INTEGER," + "FOREIGN KEY(playlist_track_id) REFERENCES tracks(song_id)" + ");");
                db.execSQL("CREATE INDEX playlisttrack_track_idx ON playlist_table(playlist_track_id);");
            }

            if (oldVersion <= 2) {
                // These are the name and URI lookup indexes that onCreate also builds.
                db.execSQL("CREATE INDEX artist_artist_idx ON artists(artist);");
                db.execSQL("CREATE INDEX album_album_idx ON albums(album);");
                db.execSQL("CREATE INDEX track_trackuri_idx ON tracks(track_uri);");
                db.execSQL("CREATE INDEX genre_genre_idx ON genres(genre);");
            }

            // This adds the album-artist relation table and its two indexes for databases at
            // version 3 or older.
            if (oldVersion <= 3) {
                // AlbumArtist to album relational table
                db.execSQL("CREATE TABLE albumartist_albums (" + "artist_id INTEGER NOT NULL," + "album_id INTEGER NOT NULL," + "FOREIGN KEY(artist_id) REFERENCES artists(artist_id)," + "FOREIGN KEY(album_id) REFERENCES albums(album_id)" + ");");

                db.execSQL("CREATE INDEX albumartistalbum_artist_idx ON albumartist_albums(artist_id);");
                db.execSQL("CREATE INDEX albumartistalbum_album_idx ON albumartist_albums(album_id);");
            }

            // The UNIQUE ... ON CONFLICT IGNORE clause makes an insert of an already stored
            // playlist file URI leave the existing row and skip the new one.
            if (oldVersion <= 4) {
                // Playlist file table
                db.execSQL("CREATE TABLE playlist_file_table (" + "playlist_file_id INTEGER PRIMARY KEY AUTOINCREMENT," + "playlist_file_uri TEXT NOT NULL," + "playlist_file_display_name TEXT NOT NULL," + "UNIQUE(playlist_file_uri) ON CONFLICT IGNORE" + ");");
            }

            if (oldVersion <= 5) {
                // Existing tracks get a NULL disc_no because the added column has no default.
                db.execSQL("ALTER TABLE tracks ADD disc_no INTEGER;");
            }

            // The cascading foreign key cannot be added to an existing table, so the table is
            // rebuilt. The steps run in a fixed order: create a copy with the new constraint, copy
            // the rows, drop the old table, rename the copy and recreate the index.
            if (oldVersion <= 6) {
                // Recreate the playlist table with cascading deletes
                db.execSQL("CREATE TABLE temp_playlist_table (" + "playlist_id INTEGER PRIMARY KEY AUTOINCREMENT," + "playlist_position INTEGER," + "playlist_track_id INTEGER," + "FOREIGN KEY(playlist_track_id) REFERENCES tracks(song_id) ON DELETE CASCADE" + ");");

                // The column list copies playlist_id values unchanged, so entry ids and positions
                // survive the rebuild.
                db.execSQL("INSERT INTO temp_playlist_table (playlist_id,playlist_position,playlist_track_id) " + "SELECT playlist_id,playlist_position,playlist_track_id " + "FROM playlist_table");

                db.execSQL("DROP TABLE playlist_table");
                db.execSQL("ALTER TABLE temp_playlist_table RENAME TO playlist_table");
                // Dropping the old table also removed its index, so the index is recreated on the
                // renamed table.
                db.execSQL("CREATE INDEX playlisttrack_track_idx ON playlist_table(playlist_track_id);");

                // Track bookmarks
                db.execSQL("CREATE TABLE bookmarks (" + "bookmark_id INTEGER PRIMARY KEY AUTOINCREMENT," + "song_id INTEGER NOT NULL," + "bookmark_time INTEGER NOT NULL," + "manual INTEGER NOT NULL," + "FOREIGN KEY(song_id) REFERENCES tracks(song_id) ON DELETE CASCADE" + ");");
                db.execSQL("CREATE INDEX bookmarker_track_idx ON bookmarks(song_id);");
            }

            if (oldVersion <= 7) {
                // Both new columns are NULL for existing rows; the date and last-played values are
                // not backfilled.
                db.execSQL("ALTER TABLE tracks ADD track_date_added INTEGER;");
                db.execSQL("ALTER TABLE tracks ADD track_last_played INTEGER;");

                ContentValues playCountZero = new ContentValues();
                playCountZero.put("playcount", 0);
                // Rows whose playcount is NULL are set to 0, so upgraded rows match the DEFAULT 0
                // of a fresh schema.
                db.update("tracks", playCountZero, "playcount IS NULL", null);
            }

            if (oldVersion <= 8) {
                ContentValues songRatingZero = new ContentValues();
                songRatingZero.put("song_rating", 0);
                // song_rating gets the same NULL-to-0 backfill as playcount.
                db.update("tracks", songRatingZero, "song_rating IS NULL", null);
            }

            db.setTransactionSuccessful();
        } catch (Throwable t) {
            // As in onCreate, the error is logged and not rethrown, and the transaction ends
            // without a commit.
            Logger.logError("GMMLDatabaseHelper", t);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // SQLite keeps foreign key enforcement off for each new connection, so it is switched on
        // at every open. The REFERENCES checks and ON DELETE CASCADE rules depend on it.
        db.execSQL("PRAGMA foreign_keys = ON;");
    }
}
