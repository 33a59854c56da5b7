/*
 * Answers the player's library queries with raw SQL against the gmml database: counts, track and
 * album cursors, track lists built into TrackItems, and neighbour or random album picks. Every
 * query goes through getDb, which takes the shared helper again if refresh dropped it, so the
 * object stays usable after refresh. Methods returning a Cursor leave it open for the caller. The
 * value-returning helpers close their own cursors. Failures inside the private queryLong and
 * readTracks are logged and become a default value or a partial list; the other methods let
 * exceptions reach the caller.
 */
package prirelor.gmmp.data.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import prirelor.gmmp.data.GmmlDatabaseHelper;
import prirelor.gmmp.data.cursor.CursorHolder;
import prirelor.gmmp.data.library.cursor.ColumnDefinition;
import prirelor.gmmp.data.library.cursor.CursorMapper;
import prirelor.gmmp.data.query.CursorRequest;
import prirelor.gmmp.data.query.PlaylistCursorRequest;
import prirelor.gmmp.data.query.TrackQuery;
import prirelor.gmmp.data.query.VoiceSearchQuery;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads the library that MediaLibraryIngest writes into gmml.db. Holds one reference to the shared
 * GmmlDatabaseHelper from construction until refresh.
 */
public class MusicDatabaseSource implements LibraryDatabase {

    /**
     * song_id is selected twice so the cursor also has the _id column Android cursor adapters
     * require; artists come through artist_tracks, so a track with two artists yields two rows.
     */
    private static final String TRACK_COLUMNS = "tracks.song_id AS song_id, tracks.song_id AS _id, track_name, track_no, disc_no, " +
            "track_year, track_duration, song_rating, playcount, track_uri, track_date_added, track_last_played, " +
            "tracks.album_id AS album_id, tracks.genre_id AS genre_id, artists.artist_id AS artist_id, artists.artist AS artist, " +
            "albums.album AS album, albums.album_year AS album_year, albums.album_art AS album_art, genres.genre AS genre";

    /**
     * LEFT JOINs keep tracks that lack an artist, album or genre row; those columns then read
     * null.
     */
    private static final String TRACK_TABLES = "tracks LEFT JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id " +
            "LEFT JOIN artists ON artists.artist_id = artist_tracks.artist_id " +
            "LEFT JOIN albums ON albums.album_id = tracks.album_id " +
            "LEFT JOIN genres ON genres.genre_id = tracks.genre_id";

    /**
     * Null between refresh and the next getDb, which takes a new reference.
     */
    private GmmlDatabaseHelper helper;
    private final Context context;
    /**
     * Kept only in memory; 0 or below means no album is selected.
     */
    private int lastSelectedAlbum;

    public MusicDatabaseSource(Context context) {
        // Prefers the application context, which lives as long as the process, over the one passed
        // in.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        helper = GmmlDatabaseHelper.getInstance(this.context);
    }

    /**
     * Shares the monitor with refresh, so taking a new helper reference and dropping it cannot
     * interleave.
     */
    private synchronized SQLiteDatabase getDb() {
        if (helper == null) {
            helper = GmmlDatabaseHelper.getInstance(context);
        }
        return helper.getWritableDatabase();
    }

    /**
     * Column 0 of the first row; no row, a SQL NULL or an exception (logged) gives defaultValue.
     * E.g. COUNT(*) on an empty table returns its row of 0, not the default.
     */
    private long queryLong(String sql, String[] args, long defaultValue) {
        Cursor c = null;
        try {
            c = getDb().rawQuery(sql, args);
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getLong(0);
            }
        } catch (Exception e) {
            Logger.logException("MusicDatabaseSource", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return defaultValue;
    }

    /** The selection of one track: its library id when it has one, else its path. */
    private String trackWhere(TrackItem track, String[] args, boolean strict) {
        // A position of 0 or more is taken as the song id; a negative one switches to matching by
        // path.
        if (track.getPosition() >= 0) {
            args[0] = String.valueOf(track.getPosition());
            return "tracks.song_id = ?";
        }
        // Uses the uri string, or toString when the track has no uri; the non-strict form ignores
        // ASCII case in the comparison.
        args[0] = track.getUri() == null ? track.toString() : track.getUri().toString();
        return strict ? "track_uri = ?" : "track_uri = ? COLLATE NOCASE";
    }

    private Cursor queryTrack(TrackItem track, boolean strict) {
        // A null track gives a null cursor, not an empty one.
        if (track == null) {
            return null;
        }
        String[] args = new String[1];
        String where = trackWhere(track, args, strict);
        // LIMIT 1 keeps only the first joined row, so a track with several artists reports one of
        // them.
        return getDb().rawQuery("SELECT " + TRACK_COLUMNS + " FROM " + TRACK_TABLES + " WHERE " + where + " LIMIT 1", args);
    }

    /** Tracks of the query, built as the queue builds them; CUE sheets are parsed once per call. */
    private ArrayList<TrackItem> readTracks(Context context, String sql, String[] args) {
        ArrayList<TrackItem> tracks = new ArrayList<TrackItem>();
        Cursor c = null;
        try {
            c = getDb().rawQuery(sql, args);
            // getColumnIndex gives -1 for a missing column: track_no may be absent and reads as 0,
            // but _id and track_uri must be in the select list.
            int idIndex = c.getColumnIndex("_id");
            int uriIndex = c.getColumnIndex("track_uri");
            int noIndex = c.getColumnIndex("track_no");
            Hashtable cueSheets = new Hashtable();
            while (c.moveToNext()) {
                TrackItem item = UriTrack.create(context, c.getLong(idIndex), c.getString(uriIndex),
                        noIndex < 0 ? 0 : c.getInt(noIndex), cueSheets);
                // Rows that UriTrack.create turns into null are dropped, so the list can be
                // shorter than the cursor.
                if (item != null) {
                    tracks.add(item);
                }
            }
        } catch (Exception e) {
            Logger.logException("MusicDatabaseSource", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tracks;
    }

    private ArrayList<TrackItem> albumTracks(Context context, long albumId) {
        // Disc, then track number, then name for ties; NULL disc or track numbers sort first in
        // SQLite's ascending order.
        return readTracks(context, "SELECT song_id AS _id, track_uri, track_no FROM tracks WHERE album_id = ? " +
                "ORDER BY disc_no, track_no, track_name", new String[]{String.valueOf(albumId)});
    }

    /**
     * Tracks of the album next to albumId in album-name order, wrapping around at the ends;
     * byArtist keeps to the albums of the same artists.
     */
    private ArrayList<TrackItem> neighbourAlbum(Context context, long albumId, boolean next, boolean byArtist) {
        String order = next ? "ASC" : "DESC";
        String cmp = next ? ">" : "<";
        String[] args = {String.valueOf(albumId)};
        String current = "(SELECT album FROM albums WHERE album_id = ?)";
        // Keeps to albums that share at least one artist with albumId through artist_albums, and
        // adds a second placeholder for the same id.
        String scope = byArtist ? " AND album_id IN (SELECT album_id FROM artist_albums WHERE artist_id IN " +
                "(SELECT artist_id FROM artist_albums WHERE album_id = ?))" : "";
        // Nearest album name past the current one: with albums A, B, C, next from B gives C, and
        // from C gives no row. An unknown albumId makes the subquery NULL, so no row compares
        // either.
        long id = queryLong("SELECT album_id FROM albums WHERE album " + cmp + " " + current + " COLLATE NOCASE" + scope +
                " ORDER BY album COLLATE NOCASE " + order + " LIMIT 1", byArtist ? new String[]{args[0], args[0]} : args, -1);
        if (id == -1) {
            // Wrap-around to the first album by name, or the last when going back. WHERE 1 is
            // always true so scope can append its AND. Without scope no placeholder remains, hence
            // null args.
            id = queryLong("SELECT album_id FROM albums WHERE 1" + scope + " ORDER BY album COLLATE NOCASE " + order + " LIMIT 1",
                    byArtist ? args : null, -1);
        }
        // -1 only when no album is in scope at all; the caller gets an empty list, never null.
        return id == -1 ? new ArrayList<TrackItem>() : albumTracks(context, id);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        // The caller owns and closes the returned cursor.
        return getDb().rawQuery(sql, selectionArgs);
    }

    /** The library uri of a browsed file: its path when the library holds it, else null. */
    @Override
    public Uri getLibraryTrackUri(File file) {
        // Only an exact path match counts, and the uri returned is the bare absolute path with no
        // scheme.
        if (file == null || getSongIdByPath(file.getAbsolutePath()) == -1) {
            return null;
        }
        return Uri.parse(file.getAbsolutePath());
    }

    /** Keeps the album last selected in the library lists. */
    @Override
    public void setLastSelectedAlbum(int albumId) {
        this.lastSelectedAlbum = albumId;
    }

    /** Number of album artists (the stats dialog prints it as such). */
    @Override
    public long countAlbumArtists() {
        // DISTINCT counts each album artist once, however many albums they are linked to.
        return queryLong("SELECT COUNT(DISTINCT artist_id) FROM albumartist_albums", null, 0);
    }

    @Override
    public long countGenres() {
        return queryLong("SELECT COUNT(*) FROM genres", null, 0);
    }

    /** Number of tracks (the stats dialog prints it as the song count). */
    @Override
    public long countTracks() {
        return queryLong("SELECT COUNT(*) FROM tracks", null, 0);
    }

    @Override
    public long countAlbums() {
        return queryLong("SELECT COUNT(*) FROM albums", null, 0);
    }

    /** Number of artists (the stats dialog prints it as the artist count). */
    @Override
    public long countArtists() {
        return queryLong("SELECT COUNT(*) FROM artists", null, 0);
    }

    @Override
    public ArrayList getSongs(Context context, TrackQuery track) {
        // The query supplies SQL and args; its select list must include _id and track_uri for
        // readTracks to build items.
        return readTracks(context, track.getSql(), track.getArgs());
    }

    @Override
    public List queryItems(Context context, CursorRequest request, ColumnDefinition[] columns) {
        // The cursor goes straight to CursorProcessor, which maps every row through the given
        // column definitions.
        return new CursorProcessor(getDb().rawQuery(request.getSql(), request.getArgs()),
                new CursorMapper(columns)).processAll();
    }

    /** Tracks of the next album by name. */
    @Override
    public ArrayList getNextAlbumTracks(Context context, long albumId) {
        return neighbourAlbum(context, albumId, true, false);
    }

    @Override
    public Cursor queryArtists(Context context, long genreId, String[] cursorProfile) {
        // DISTINCT collapses the one-row-per-track join, leaving each artist of the genre once,
        // sorted ignoring ASCII case.
        return getDb().rawQuery("SELECT DISTINCT artists.artist_id AS _id, artists.artist_id AS artist_id, artists.artist AS artist " +
                "FROM tracks INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id " +
                "INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id WHERE tracks.genre_id = ? " +
                "ORDER BY artist COLLATE NOCASE", new String[]{String.valueOf(genreId)});
    }

    @Override
    public ArrayList getArtistIds(Context context, long albumId) {
        ArrayList<Long> ids = new ArrayList<Long>();
        // One id per artist_albums row for the album; an album with no artists gives an empty
        // list.
        Cursor c = getDb().rawQuery("SELECT artist_id FROM artist_albums WHERE album_id = ?", new String[]{String.valueOf(albumId)});
        while (c.moveToNext()) {
            ids.add(c.getLong(0));
        }
        c.close();
        return ids;
    }

    /** One row for the track with its album, genre and artist ids; strict matches a path exactly. */
    @Override
    public Cursor queryTracksWithFlag(Context context, TrackItem select, String[] songsQueryProfile, boolean strict) {
        // Same single TRACK_COLUMNS row as queryTracks; only the strictness of the path match
        // differs.
        return queryTrack(select, strict);
    }

    /** The path of one track of the album. */
    @Override
    public String getAlbumTrackPath(Context context, long albumId) {
        Cursor c = getDb().rawQuery("SELECT track_uri FROM tracks WHERE album_id = ? LIMIT 1", new String[]{String.valueOf(albumId)});
        try {
            if (c.moveToFirst()) {
                String uri = c.getString(0);
                // Uris of CUE entries carry a "/CUE|" prefix, which is cut off, e.g. "/CUE|x"
                // returns "x". An album without tracks gives null.
                return uri.startsWith("/CUE|") ? uri.substring(5) : uri;
            }
            return null;
        } finally {
            c.close();
        }
    }

    @Override
    public Cursor queryTracks(Context context, TrackItem select, String[] songsQueryProfile) {
        return queryTrack(select, false);
    }

    /** The tracks of the genre. */
    @Override
    public Cursor queryTracksByGenre(Context context, long genreId, String[] songsQueryProfile) {
        // No ORDER BY, so rows come in whatever order SQLite returns them.
        return getDb().rawQuery("SELECT song_id, song_id AS _id, track_uri, track_no FROM tracks WHERE genre_id = ?",
                new String[]{String.valueOf(genreId)});
    }

    @Override
    public Cursor queryAllTracks() {
        // Every track with its play statistics, keyed by track_uri; there is no _id column.
        return getDb().rawQuery("SELECT track_uri, song_rating, playcount, track_last_played, track_date_added FROM tracks", null);
    }

    @Override
    public ArrayList getAllPlaylists(Context context) {
        // The mapped rows are copied into a new ArrayList.
        return new ArrayList(queryItems(context, PlaylistCursorRequest.allPlaylists(), new ColumnDefinition[]{
                new ColumnDefinition("playlist_file_uri", 6), new ColumnDefinition("playlist_file_display_name", 6)}));
    }

    /** The album's row joined to its first track and album artist, already on its first row; null if none. */
    @Override
    public Cursor queryAlbumTracks(Context context, long albumId, String[] songsQueryProfile) {
        // One row per track and track artist, with the album columns repeated on each row. LEFT
        // JOIN still gives one row, with null track columns, for an album without tracks.
        Cursor c = getDb().rawQuery("SELECT albums.album_id AS album_id, albums.album AS album, albums.album_art AS album_art, " +
                "albums.album_year AS album_year, aa.artist AS albumartist, aa.artist_id AS albumartist_id, " +
                "tracks.song_id AS song_id, tracks.track_uri AS track_uri, ta.artist AS artist " +
                "FROM albums LEFT JOIN albumartist_albums ON albumartist_albums.album_id = albums.album_id " +
                "LEFT JOIN artists aa ON aa.artist_id = albumartist_albums.artist_id " +
                "LEFT JOIN tracks ON tracks.album_id = albums.album_id " +
                "LEFT JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id " +
                "LEFT JOIN artists ta ON ta.artist_id = artist_tracks.artist_id " +
                "WHERE albums.album_id = ? ORDER BY tracks.disc_no, tracks.track_no", new String[]{String.valueOf(albumId)});
        // The cursor is closed here before null is returned, so callers test for null rather than
        // for an empty cursor.
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        return c;
    }

    /** Gives back the reference to the shared helper. */
    @Override
    public synchronized void refresh() {
        if (helper != null) {
            // helper is nulled after the release so a second refresh releases nothing more and the
            // next getDb calls getInstance again.
            GmmlDatabaseHelper.release();
            helper = null;
        }
    }

    /**
     * Every album still without art, with its album artist (album art scan and download): art found
     * embedded or chosen in the image selector is kept.
     */
    @Override
    public Cursor queryAlbumsWithoutArt(Context context) {
        // GROUP BY album_id leaves one row per album even with several album artists; which artist
        // that row shows is up to SQLite.
        return getDb().rawQuery("SELECT albums.album_id AS album_id, albums.album AS album, artists.artist AS artist " +
                "FROM albums LEFT JOIN albumartist_albums ON albumartist_albums.album_id = albums.album_id " +
                "LEFT JOIN artists ON artists.artist_id = albumartist_albums.artist_id " +
                "WHERE albums.album_art IS NULL GROUP BY albums.album_id", null);
    }

    @Override
    public Cursor queryArtistSongs(Context context, long artistId, String[] songsQueryProfile) {
        // Matches through artist_tracks, so each of the artist's tracks appears once; unordered.
        return getDb().rawQuery("SELECT " + TRACK_COLUMNS + " FROM " + TRACK_TABLES + " WHERE artists.artist_id = ?",
                new String[]{String.valueOf(artistId)});
    }

    @Override
    public Cursor queryAlbums(Context context, long artistId, String[] albumsQueryProfile) {
        // Albums linked to the artist in artist_albums, unordered.
        return getDb().rawQuery("SELECT albums.album_id AS _id, albums.album AS album, albums.album_year AS album_year " +
                "FROM albums INNER JOIN artist_albums ON artist_albums.album_id = albums.album_id WHERE artist_albums.artist_id = ?",
                new String[]{String.valueOf(artistId)});
    }

    /**
     * Called on every service start: opens the library (creating or upgrading gmml.db) so the
     * first query does not wait for it. It deletes nothing; MediaLibraryIngest.clearLibrary does.
     */
    @Override
    public void open(Context context) {
        getDb();
    }

    /** First track of the album last selected, else of the library (the initial scan queues it). */
    @Override
    public TrackItem getSelection(Context context) {
        // An album id above 0 uses that album's first track by disc, number and name. If that
        // album has no tracks left, null is returned with no fallback to the library.
        ArrayList<TrackItem> tracks = lastSelectedAlbum > 0 ? albumTracks(context, lastSelectedAlbum)
                : readTracks(context, "SELECT song_id AS _id, track_uri, track_no FROM tracks ORDER BY song_id LIMIT 1", null);
        return tracks.isEmpty() ? null : tracks.get(0);
    }

    /** Tracks of the previous album by name. */
    @Override
    public ArrayList getPreviousAlbumTracks(Context context, long albumId) {
        return neighbourAlbum(context, albumId, false, false);
    }

    /** Play count of the song. */
    @Override
    public int getPlayCount(long songId) {
        // An unknown song gives 0.
        return (int) queryLong("SELECT playcount FROM tracks WHERE song_id = ?", new String[]{String.valueOf(songId)}, 0);
    }

    /** Stars of the song (stored in half steps). */
    @Override
    public float getRating(long songId) {
        // The stored value is halved, e.g. 7 gives 3.5 stars; an unknown song gives 0.
        return queryLong("SELECT song_rating FROM tracks WHERE song_id = ?", new String[]{String.valueOf(songId)}, 0) / 2.0f;
    }

    /** Tracks of the next album by the same artist. */
    @Override
    public ArrayList getNextArtistAlbumTracks(Context context, long albumId) {
        return neighbourAlbum(context, albumId, true, true);
    }

    /** Tracks of the previous album by the same artist. */
    @Override
    public ArrayList getPreviousArtistAlbumTracks(Context context, long albumId) {
        return neighbourAlbum(context, albumId, false, true);
    }

    /** One value: column of table where idColumn = id. */
    @Override
    public String queryString(Context context, String table, String column, String idColumn, long id) {
        // Only id is bound as a parameter; table, column and idColumn go into the SQL text as
        // given. Returns null when there is no row or the value is NULL.
        Cursor c = getDb().rawQuery("SELECT " + column + " FROM " + table + " WHERE " + idColumn + " = ?", new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** One number: column of table where idColumn = id, -1 if none. */
    @Override
    public long queryLong(Context context, String table, String column, String idColumn, long id) {
        // A NULL value also gives -1, since the private queryLong treats it like a missing row.
        return queryLong("SELECT " + column + " FROM " + table + " WHERE " + idColumn + " = ?", new String[]{String.valueOf(id)}, -1);
    }

    @Override
    public TrackItem getSelectionById(Context context, long songId) {
        // Null if the id is unknown or UriTrack.create rejects the row.
        ArrayList<TrackItem> tracks = readTracks(context, "SELECT song_id AS _id, track_uri, track_no FROM tracks WHERE song_id = ?",
                new String[]{String.valueOf(songId)});
        return tracks.isEmpty() ? null : tracks.get(0);
    }

    /** Column names of these cursors are the logical names themselves. */
    @Override
    public String normalizeName(String column) {
        return column;
    }

    @Override
    public CursorHolder getListQuery(Context context, CursorRequest query) {
        // The query runs now, and the holder receives the open cursor with the request's name and
        // handler.
        return new CursorHolder(query.getName(), getDb().rawQuery(query.getSql(), query.getArgs()), query.getHandler());
    }

    /** The song id of a track path, -1 if the library does not hold it. */
    @Override
    public long getSongIdByPath(String path) {
        // Case-sensitive, unlike the non-strict lookup in trackWhere; the path must equal
        // track_uri exactly.
        return queryLong("SELECT song_id FROM tracks WHERE track_uri = ?", new String[]{path}, -1);
    }

    @Override
    public TrackItem getRandomTrack(Context context) {
        // RANDOM() is evaluated for every track to pick one; an empty library gives null.
        ArrayList<TrackItem> tracks = readTracks(context, "SELECT song_id AS _id, track_uri, track_no FROM tracks ORDER BY RANDOM() LIMIT 1", null);
        return tracks.isEmpty() ? null : tracks.get(0);
    }

    @Override
    public ArrayList getRandomAlbumTracks(Context context) {
        // Drawing a random track weights albums by size: an album of 20 tracks is 20 times as
        // likely as one of 1. A track without album_id reads as NULL and gives an empty list.
        long albumId = queryLong("SELECT album_id FROM tracks ORDER BY RANDOM() LIMIT 1", null, -1);
        return albumId == -1 ? new ArrayList<TrackItem>() : albumTracks(context, albumId);
    }

    /** Voice search: the first matching id, then the request's tracks; empty if none matched. */
    private long findId(VoiceSearchQuery query) {
        return queryLong(query.getSql(), query.getArgs(), -1);
    }

    public ArrayList getTracksByArtistName(Context context, String artist, boolean exact) {
        long id = findId(VoiceSearchQuery.searchVoiceArtists(artist, exact));
        // exact is passed to the search builder; when several rows match, the first row's id is
        // used.
        return id == -1 ? new ArrayList() : getSongs(context, TrackQuery.byArtist(context, id));
    }

    public ArrayList getTracksByAlbumName(Context context, String artist, String album, boolean exact) {
        long id = findId(VoiceSearchQuery.searchVoiceAlbums(artist, album, exact));
        return id == -1 ? new ArrayList() : getSongs(context, TrackQuery.byAlbum(context, id));
    }

    /**
     * Looks up a track by artist and title, and the matched id selects that single track.
     */
    public ArrayList getTracksByPath(Context context, String artist, String title, boolean exact) {
        long id = findId(VoiceSearchQuery.searchVoiceTracks(artist, title, exact));
        return id == -1 ? new ArrayList() : getSongs(context, TrackQuery.byTrackId(context, id));
    }

    public ArrayList getTracksByGenreName(Context context, String genre, boolean exact) {
        long id = findId(VoiceSearchQuery.searchVoiceGenres(genre, exact));
        return id == -1 ? new ArrayList() : getSongs(context, TrackQuery.byGenre(context, id));
    }
}
