/*
 * Maintains a music library in SQLite: tracks, albums, artists and genres, the link tables that
 * join them (artist_tracks, artist_albums, albumartist_albums), and playlist-file rows. Ingest
 * goes through findOrCreateAlbum and saveTrack, which reuse rows found by exact name lookup and
 * create missing ones through the getOrCreate and ensure helpers; the update methods rename a row
 * or fold it into an existing row that already has the new name. Cleanup is layered: track deletes
 * remove a track's tag, artist, playlist and track rows, rebuildAlbums then drops albums with no
 * tracks, and clearTracks drops the links, genres and artists that this leaves orphaned. Lookups
 * report both "not found" and caught query failures as -1, while the insert helpers use
 * insertOrThrow and let errors propagate. Every method reaches the database through the one helper
 * obtained in the constructor, which close releases.
 */
package prirelor.gmmp.data.ingest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import prirelor.gmmp.data.GmmlDatabaseHelper;
import prirelor.gmmp.data.art.loader.ArtSource;
import prirelor.gmmp.util.FileUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class MediaLibraryIngest implements Database {

    /**
     * True from construction until the first close; it guards GmmlDatabaseHelper.release so that
     * close and finalize together release at most once per instance.
     */
    boolean open;
    /**
     * Source of both the readable and the writable database handle used by every method here.
     */
    GmmlDatabaseHelper helper;

    /**
     * Obtains the helper from GmmlDatabaseHelper.getInstance and marks the instance open; each
     * instance is paired with one release in close.
     */
    public MediaLibraryIngest(Context context) {
        helper = GmmlDatabaseHelper.getInstance(context);
        open = true;
    }

    /**
     * Covers an instance that is garbage-collected without close: it calls close, which releases
     * the helper only if it is still open. Any throwable is logged and not propagated.
     */
    @Override
    public void finalize() {
        try {
            super.finalize();
            close();
        } catch (Throwable t) {
            Logger.logException("GMMLIngest", "error finalizing GMMLIngest", t);
        }
    }

    /**
     * The first call releases the helper and clears open; any later call does nothing.
     */
    @Override
    public void close() {
        if (this.open) {
            GmmlDatabaseHelper.release();
            this.open = false;
        }
    }

    /**
     * beginTransaction, setTransactionSuccessful and endTransaction act on the shared writable
     * database, in that order. An endTransaction without setTransactionSuccessful rolls back
     * everything since beginTransaction.
     */
    @Override
    public void beginTransaction() {
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
    }

    @Override
    public void endTransaction() {
        SQLiteDatabase db = getWritableDb();
        db.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        SQLiteDatabase db = getWritableDb();
        db.setTransactionSuccessful();
    }

    /**
     * Runs SQLite's ANALYZE statement, which gathers statistics for the query planner, through
     * rawQuery and closes the returned cursor.
     */
    public void analyze() {
        Cursor c = getWritableDb().rawQuery("ANALYZE", null);
        if (c != null) {
            c.close();
        }
    }

    /**
     * Stores artFile as the album_art of the album with this id. An update that matches no row and
     * any exception are logged as the same warning, so callers never see a failure.
     */
    public void setAlbumArt(long albumId, String artFile) {
        try {
            ContentValues values = new ContentValues();
            values.put("album_art", artFile);
            if (getWritableDb().update("albums", values, "album_id=?", new
                    String[]{String.valueOf(albumId)}) == 0) {
                Logger.warn("GMMLIngest", "Trying to add album art to non existent " +
                        "album");
            }
        } catch (Exception e) {
            Logger.warn("GMMLIngest", "Trying to add album art to non existent album");
        }
    }

    /**
     * Exact match on track_uri via getTrackId; a failed query also yields false because getTrackId
     * returns -1 then.
     */
    public boolean hasTrack(String trackUri) {
        return getTrackId(trackUri) != -1;
    }

    /**
     * Identifies an album by the triple album-artist name, title and year, joining through
     * albumartist_albums, so one title under two album artists stays two albums. Returns the first
     * matching id, or -1 when nothing matches or the query fails.
     */
    public long findAlbumId(String albumArtist, String album, int year) {
        Cursor c = null;
        try {
            c = getReadableDb().rawQuery("SELECT DISTINCT albums.album_id AS _id FROM albumartist_albums INNER JOIN albums ON albums.album_id = albumartist_albums.album_id INNER JOIN artists ON albumartist_albums.artist_id = artists.artist_id WHERE artists.artist=? AND albums.album=? AND albums.album_year=?", new String[]{albumArtist, album, String.valueOf(year)});
            if (c.moveToFirst()) {
                return c.getLong(c.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            Logger.logException("GMMLIngest", "error", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    /**
     * Renames or merges a genre, and the first argument is used as a genre_id in both branches. If
     * no genre row has the new name, the row with that id is renamed in place; if another row
     * holds the name, mergeGenres moves every track from the first-argument id to that row and
     * deletes the old row. A null genre, or a name the same id already holds, changes nothing.
     */
    @Override
    public void updateGenre(long trackId, String genre) {
        long genreId;
        if (genre != null) {
            genreId = getGenreId(genre);
            if (genreId == -1) {
                ContentValues values = new ContentValues();
                values.put("genre", genre);
                getWritableDb().update("genres", values, "genre_id=?", new String[]{String.valueOf(trackId)});
                return;
            } else if (trackId != genreId) {
                mergeGenres(trackId, genreId);
            }
        }
    }

    /**
     * Exact-name lookup; -1 means no such genre or a logged query error. The Throwable branch
     * closes the cursor before rethrowing errors that are not Exceptions.
     */
    private long getGenreId(String genre) {
        Cursor c = null;
        try {
            c = getReadableDb().query("genres", new String[]{"genre_id"}, "genre=?", new String[]{genre}, null, null, null);
            long genreId = c.moveToFirst() ? c.getLong(c.getColumnIndex("genre_id")) : -1;
            if (c != null) {
                c.close();
            }
            return genreId;
        } catch (Exception e) {
            Logger.logException("GMMLIngest", "error", e);
            if (c != null) {
                c.close();
            }
            return -1;
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            throw th;
        }
    }

    /**
     * Applies a partial edit: each null argument leaves its column untouched. When artist is
     * given, the artist is found or created, linked to the track's album, and every artist_tracks
     * row of this track is pointed at it.
     */
    @Override
    public void updateSong(long trackId, String trackName, String artist, String genre, Integer trackNo, Integer trackYear, Integer discNo, Long albumId) {
        long artistId;
        int updated = 0;
        if (artist != null) {
            artistId = getOrCreateArtistId(artist);
            // The album is read before the tracks row is written below, so when both artist and
            // albumId are given, the artist link goes to the album the track had before this call.
            long albumId2 = getTrackAlbumId(trackId);
            if (albumId2 != -1) {
                ensureArtistAlbumLink(artistId, albumId2);
            }
            ContentValues artistTrackValues = new ContentValues();
            artistTrackValues.put("artist_id", artistId);
            getWritableDb().update("artist_tracks", artistTrackValues, "song_id=?", new String[]{String.valueOf(trackId)});
        }
        ContentValues trackValues = new ContentValues();
        if (trackName != null) {
            trackValues.put("track_name", trackName);
            updated = 1;
        }
        if (genre != null) {
            // A new genre name gets a genres row here; the previous genre row stays until rebuild
            // removes it once no track uses it.
            trackValues.put("genre_id", getOrCreateGenreId(genre));
            updated = 1;
        }
        if (trackNo != null) {
            trackValues.put("track_no", trackNo);
            updated = 1;
        }
        if (trackYear != null) {
            trackValues.put("track_year", trackYear);
            updated = 1;
        }
        if (discNo != null) {
            trackValues.put("disc_no", discNo);
            updated = 1;
        }
        if (albumId != null) {
            trackValues.put("album_id", albumId);
            updated = 1;
        }
        // SQLiteDatabase.update rejects an empty ContentValues, so the write is skipped when no
        // track column was given.
        if (updated != 0) {
            getWritableDb().update("tracks", trackValues, "song_id=?", new String[]{String.valueOf(trackId)});
        }
    }

    /**
     * Returns the album_id stored on the track, or -1 when the track is missing or the query
     * fails; updateSong treats -1 as no album to link.
     */
    private long getTrackAlbumId(long trackId) {
        Cursor c = null;
        try {
            c = getReadableDb().query("tracks", new String[]{"album_id"}, "song_id=?", new String[]{String.valueOf(trackId)}, null, null, null);
            long albumId = c.moveToFirst() ? c.getLong(c.getColumnIndex("album_id")) : -1;
            if (c != null) {
                c.close();
            }
            return albumId;
        } catch (Exception e) {
            Logger.logException("GMMLIngest", "error", e);
            if (c != null) {
                c.close();
            }
            return -1;
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            throw th;
        }
    }

    /**
     * Partial edit of the album whose id is passed as the first argument: artistName repoints
     * every artist_albums row of that album, albumArtistName every albumartist_albums row, and
     * album and albumYear rewrite the albums row. Null arguments are skipped. When the album
     * artist, title or year changed, hasAlbum then merges this album into another that now has the
     * same album artist, title and year, if exactly one such album exists.
     */
    @Override
    public void updateAlbum(long track, String artistName, String albumArtistName, String album, Integer albumYear) {

        long artistId;
        boolean tracksToUpdate = false;

        if (artistName != null) {
            artistId = getOrCreateArtistId(artistName);
            ContentValues artistAlbumValues = new ContentValues();
            artistAlbumValues.put("artist_id", artistId);
            getWritableDb().update("artist_albums", artistAlbumValues, "album_id=?", new String[]{String.valueOf(track)});
        }

        if (albumArtistName != null) {
            artistId = getOrCreateArtistId(albumArtistName);
            ContentValues albumArtistAlbumValues = new ContentValues();
            albumArtistAlbumValues.put("artist_id", artistId);
            getWritableDb().update("albumartist_albums", albumArtistAlbumValues, "album_id=?", new String[]{String.valueOf(track)});

            tracksToUpdate = true;
        }

        boolean updated = false;
        ContentValues albumValues = new ContentValues();
        if (album != null) {
            albumValues.put("album", album);
            updated = true;
            tracksToUpdate = true;
        }

        if (albumYear != null) {
            albumValues.put("album_year", albumYear);
            updated = true;
            tracksToUpdate = true;
        }

        // Guarded for the same reason as in updateSong: update cannot take an empty ContentValues.
        if (updated) {
            getWritableDb().update("albums", albumValues, "album_id=?", new String[]{String.valueOf(track)});
        }

        if (tracksToUpdate) {
            hasAlbum(track);
        }
    }

    /**
     * Same rename-or-merge rule as updateGenre: with no artist row of that name, row artistId is
     * renamed; with another row already named title, mergeArtists folds artistId into it and
     * deletes artistId. A null title or a name artistId already holds changes nothing.
     */
    @Override
    public void updateArtist(long artistId, String title) {
        long newArtistId;
        if (title != null) {
            newArtistId = getArtistId(title);
            if (newArtistId == -1) {
                ContentValues artistValues = new ContentValues();
                artistValues.put("artist", title);
                getWritableDb().update("artists", artistValues, "artist_id=?", new String[]{String.valueOf(artistId)});
            } else if (artistId != newArtistId) {
                mergeArtists(artistId, newArtistId);
            }
        }
    }

    /**
     * Links to the track artist and the album artist, and the artwork path, are written only when
     * the album is created here; for an existing album the caller gets its id and no links are
     * added.
     */
    @Override
    public long findOrCreateAlbum(String album, int year, String albumArtworkPath, String artist, String albumArtist) {
        long albumId = findAlbumId(albumArtist, album, year);
        if (albumId == -1) {
            albumId = insertAlbum(album, year, albumArtworkPath);
            long artistId = getOrCreateArtistId(artist);
            // Both names go through getOrCreateArtistId, so a missing artist is inserted before
            // its link row; when artist and albumArtist are the same name, the second lookup finds
            // the row the first created and both links point at one artist.
            ensureAlbumArtistLink(getOrCreateArtistId(albumArtist), albumId);
            ensureArtistAlbumLink(artistId, albumId);
        }
        return albumId;
    }

    /**
     * Repoints every reference to fromArtistId in artist_tracks, albumartist_albums, artist_albums
     * and artist_tags to toArtistId, and only then deletes the from row, so once all updates
     * succeed no link names a missing artist. The method opens no transaction of its own; a caller
     * that needs all-or-nothing wraps it in beginTransaction.
     */
    public void mergeArtists(long fromArtistId, long toArtistId) {
        ContentValues values = new ContentValues();
        values.put("artist_id", toArtistId);
        getWritableDb().update("artist_tracks", values, "artist_id=?", new String[]{String.valueOf(fromArtistId)});
        getWritableDb().update("albumartist_albums", values, "artist_id=?", new String[]{String.valueOf(fromArtistId)});
        getWritableDb().update("artist_albums", values, "artist_id=?", new String[]{String.valueOf(fromArtistId)});
        getWritableDb().update("artist_tags", values, "artist_id=?", new String[]{String.valueOf(fromArtistId)});
        getWritableDb().delete("artists", "artist_id=?", new String[]{String.valueOf(fromArtistId)});
    }

    /**
     * Moves every track of fromGenreId to toGenreId, then deletes the emptied genre row.
     */
    public void mergeGenres(long fromGenreId, long toGenreId) {
        ContentValues values = new ContentValues();
        values.put("genre_id", toGenreId);
        getWritableDb().update("tracks", values, "genre_id=?", new String[]{String.valueOf(fromGenreId)});
        getWritableDb().delete("genres", "genre_id=?", new String[]{String.valueOf(fromGenreId)});
    }

    /**
     * Returns true only after merging albumId into a duplicate: it reads the album's title, year
     * and album-artist name, looks for one other album with exactly those three values, and moves
     * albumId's tracks into it through mergeAlbums. It returns false with no change when albumId
     * has no album-artist link, has several, matches no other album, matches several, or a query
     * fails.
     */
    @Override
    public boolean hasAlbum(long albumId) {
        long mergeAlbumId = -1;
        Cursor c = null;
        try {
            c = getReadableDb().rawQuery("SELECT albums.album,albums.album_year,artists.artist FROM albumartist_albums INNER JOIN albums ON albums.album_id = albumartist_albums.album_id INNER JOIN artists ON albumartist_albums.artist_id = artists.artist_id WHERE albums.album_id=?", new String[]{String.valueOf(albumId)});
            // The join yields one row per album-artist link, so a count above one means several
            // album artists and no single triple to compare.
            int count = c.getCount();
            if (count == 0) {
                Logger.info("GMMLIngest", "No album found to merge");
                if (c != null) {
                    c.close();
                }
                return false;
            } else if (count > 1) {
                Logger.error("GMMLIngest", "Merge failed: Album has multiple album artists");
                if (c != null) {
                    c.close();
                }
                return false;
            } else {
                if (c.moveToFirst()) {
                    String album = c.getString(c.getColumnIndex("albums.album"));
                    String artist = c.getString(c.getColumnIndex("artists.artist"));
                    int year = c.getInt(c.getColumnIndex("albums.album_year"));
                    c.close();
                    // Same triple as findAlbumId, with albumId itself excluded so the album cannot
                    // match itself. For example, after album 7 is retitled to a title album 3
                    // already has under the same album artist and year, this returns only 3 and
                    // album 7's tracks move to album 3.
                    c = getReadableDb().rawQuery("SELECT DISTINCT albums.album_id AS _id FROM albumartist_albums INNER JOIN albums ON albums.album_id = albumartist_albums.album_id INNER JOIN artists ON albumartist_albums.artist_id = artists.artist_id WHERE artists.artist=? AND albums.album=? AND albums.album_year=? AND albums.album_id!=?", new String[]{artist, album, String.valueOf(year), String.valueOf(albumId)});
                    int matchCount = c.getCount();
                    if (matchCount == 0) {
                        Logger.info("GMMLIngest", "No matching album found to merge");
                        if (c != null) {
                            c.close();
                        }
                        return false;
                    } else if (matchCount > 1) {
                        Logger.error("GMMLIngest", "Merge failed: Too many matching albums");
                        if (c != null) {
                            c.close();
                        }
                        return false;
                    } else if (c.moveToFirst()) {
                        mergeAlbumId = c.getLong(c.getColumnIndex("_id"));
                    } else {
                        if (c != null) {
                            c.close();
                        }
                        return false;
                    }
                } else {
                    if (c != null) {
                        c.close();
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // The merge runs after the finally block has closed the cursor, so its writes happen with
        // no read cursor open.
        if (mergeAlbumId != -1) {
            mergeAlbums(albumId, mergeAlbumId);
            return true;
        }
        return false;
    }

    /**
     * Post-removal cleanup in a fixed order: repeated albumartist_albums pairs are collapsed,
     * artist_albums is pruned to artists with tracks, unused genres are dropped, and reset deletes
     * artists left with no links. reset has to run last because the earlier steps remove the links
     * that would otherwise keep an artist.
     */
    @Override
    public void clearTracks() {
        deduplicateAlbumArtistAlbums();
        refreshAlbums();
        rebuild();
        reset();
    }

    /**
     * Deletes only artists that appear in none of artist_tracks, albumartist_albums and
     * artist_albums; an artist that is only an album artist, or only linked to an album, is kept.
     */
    @Override
    public void reset() {
        getWritableDb().delete("artists", "NOT EXISTS (SELECT artist_id FROM artist_tracks WHERE artists.artist_id=artist_tracks.artist_id) AND NOT EXISTS (SELECT artist_id FROM albumartist_albums WHERE artists.artist_id=albumartist_albums.artist_id) AND NOT EXISTS (SELECT artist_id FROM artist_albums WHERE artists.artist_id=artist_albums.artist_id)", null);
    }

    /**
     * Drops every genre whose id appears on no track.
     */
    @Override
    public void rebuild() {
        getWritableDb().delete("genres", "genre_id NOT IN (SELECT genre_id FROM tracks)", null);
    }

    /**
     * Rebuilds artist_albums through a scratch table named temp: only pairs whose artist has at
     * least one artist_tracks row are kept, and DISTINCT collapses repeated pairs. INSERT ...
     * SELECT * fills columns by position, so artist_albums must have exactly the columns artist_id
     * and album_id in that order. For example, an artist linked to album 5 twice with no tracks
     * loses both rows, while one with tracks keeps a single row.
     */
    @Override
    public void refreshAlbums() {
        getWritableDb().execSQL("CREATE TABLE temp AS SELECT DISTINCT artist_id,album_id FROM artist_albums WHERE artist_id IN (SELECT artist_id FROM artist_tracks);");
        getWritableDb().delete("artist_albums", null, null);
        getWritableDb().execSQL("INSERT INTO artist_albums SELECT * FROM temp;");
        getWritableDb().execSQL("DROP TABLE temp;");
    }

    /**
     * Same scratch-table pattern as refreshAlbums without the artist filter, so each distinct
     * artist_id and album_id pair survives once, with the same two-column positional requirement.
     * Both methods drop temp before returning, which lets clearTracks call them one after the
     * other.
     */
    public void deduplicateAlbumArtistAlbums() {
        getWritableDb().execSQL("CREATE TABLE temp AS SELECT DISTINCT artist_id,album_id FROM albumartist_albums;");
        getWritableDb().delete("albumartist_albums", null, null);
        getWritableDb().execSQL("INSERT INTO albumartist_albums SELECT * FROM temp;");
        getWritableDb().execSQL("DROP TABLE temp;");
    }

    /**
     * Deletes every album with no tracks, removing its artist_albums and albumartist_albums rows
     * first. The GROUP BY inside each EXISTS does not change the result: one matching track row is
     * enough.
     */
    @Override
    public void rebuildAlbums() {
        getWritableDb().delete("artist_albums", "NOT EXISTS (SELECT album_id FROM tracks WHERE artist_albums.album_id=tracks.album_id GROUP BY tracks.album_id)", null);
        getWritableDb().delete("albumartist_albums", "NOT EXISTS (SELECT album_id FROM tracks WHERE albumartist_albums.album_id=tracks.album_id GROUP BY tracks.album_id)", null);
        getWritableDb().delete("albums", "NOT EXISTS (SELECT album_id FROM tracks WHERE albums.album_id=tracks.album_id GROUP BY tracks.album_id)", null);
    }

    /**
     * Three read passes collect, before any write, the tracks whose file is gone, the playlist
     * files that are gone and the albums whose art file is gone; one transaction then deletes
     * those tracks with their song_tags, artist_tracks and playlist_table rows, deletes the
     * playlist rows, clears album_art and prunes. The return value counts only the tracks. If a
     * write throws, the exception is logged, the transaction ends without being marked successful
     * and all of it rolls back, yet the count is still returned.
     */
    public int removeMissingTracks() {
        ArrayList<Long> trackIdsToRemove = new ArrayList();
        ArrayList<Long> playlistsFilesToRemove = new ArrayList();
        ArrayList<Long> albumIdsToRemoveArt = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = getReadableDb().query("tracks", new String[]{"song_id", "track_uri"}, null, null, null, null, null);
            int colIndexId = cursor.getColumnIndex("song_id");
            int colIndexUri = cursor.getColumnIndex("track_uri");
            while (cursor.moveToNext()) {
                String trackUri = cursor.getString(colIndexUri);
                long trackId = cursor.getLong(colIndexId);
                // A null track_uri is never treated as missing.
                if (trackUri != null) {
                    // CUE sheet entries carry a "/CUE|" prefix before the file path
                    if (trackUri.startsWith("/CUE|")) {
                        trackUri = trackUri.substring(5);
                    }
                    if (!new File(trackUri).exists()) {
                        trackIdsToRemove.add(trackId);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            cursor = getReadableDb().query("playlist_file_table", new String[]{"playlist_file_id", "playlist_file_uri"}, null, null, null, null, null);
            int colIndexId = cursor.getColumnIndex("playlist_file_id");
            int colIndexUri = cursor.getColumnIndex("playlist_file_uri");
            while (cursor.moveToNext()) {
                String playlistFileUri = cursor.getString(colIndexUri);
                long playlistId = cursor.getLong(colIndexId);
                if (!new File(playlistFileUri).exists()) {
                    playlistsFilesToRemove.add(playlistId);
                }
            }
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            cursor = getReadableDb().query("albums", new String[]{"album_id", "album_art"}, "album_art IS NOT NULL", null, null, null, null);
            int colIndexId = cursor.getColumnIndex("album_id");
            int colIndexUri = cursor.getColumnIndex("album_art");
            while (cursor.moveToNext()) {
                String artFile = cursor.getString(colIndexUri);
                long albumId = cursor.getLong(colIndexId);
                if (artFile != null) {
                    ArtSource artSource = new ArtSource(artFile);
                    // Existence is tested on the path ArtSource.getFilePath yields for the stored
                    // value, not on the stored string itself.
                    if (!new File(artSource.getFilePath()).exists()) {
                        albumIdsToRemoveArt.add(albumId);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        int total = trackIdsToRemove.size();
        SQLiteDatabase db = getWritableDb();
        try {
            db.beginTransaction();
            Iterator it = trackIdsToRemove.iterator();
            while (it.hasNext()) {
                long id = ((Long) it.next()).longValue();
                // Dependent rows are deleted before the track row itself, in the same order in all
                // three delete loops here.
                db.delete("song_tags", "song_id=?", new String[]{String.valueOf(id)});
                db.delete("artist_tracks", "song_id=?", new String[]{String.valueOf(id)});
                db.delete("playlist_table", "playlist_track_id=?", new String[]{String.valueOf(id)});
                db.delete("tracks", "song_id=?", new String[]{String.valueOf(id)});
            }
            it = playlistsFilesToRemove.iterator();
            while (it.hasNext()) {
                long playlistFileId = ((Long) it.next()).longValue();
                db.delete("playlist_file_table", "playlist_file_id=?", new String[]{String.valueOf(playlistFileId)});
            }
            // One ContentValues holding a NULL album_art is reused for every affected album.
            ContentValues albumArtValues = new ContentValues();
            albumArtValues.putNull("album_art");
            it = albumIdsToRemoveArt.iterator();
            while (it.hasNext()) {
                long albumId2 = ((Long) it.next()).longValue();
                db.update("albums", albumArtValues, "album_id=?", new String[]{String.valueOf(albumId2)});
            }
            // Order matters: rebuildAlbums first drops the albums and links left empty by the
            // deletes above. Only then can clearTracks find and remove the artists and genres
            // those removals orphan.
            rebuildAlbums();
            clearTracks();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        } finally {
            db.endTransaction();
        }
        return total;
    }

    /**
     * Deletes every track whose track_uri starts with prefix, with its song_tags, artist_tracks
     * and playlist_table rows, then prunes albums, links, genres and artists in the same
     * transaction, and returns how many tracks were found. The match uses LIKE, so % and _ inside
     * prefix act as wildcards and SQLite by default ignores ASCII case: prefix /music/a also
     * removes /Music/A/x.mp3. On a failed write everything rolls back but the count is still
     * returned.
     */
    public int removeTracksByPrefix(String prefix) {
        ArrayList<Long> trackIdsToRemove = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = getReadableDb().query("tracks", new String[]{"song_id"}, "track_uri LIKE ?", new String[]{prefix + "%"}, null, null, null);
            int colIndexId = cursor.getColumnIndex("song_id");
            while (cursor.moveToNext()) {
                trackIdsToRemove.add(Long.valueOf(cursor.getLong(colIndexId)));
            }
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        int total = trackIdsToRemove.size();
        SQLiteDatabase db = getWritableDb();
        try {
            db.beginTransaction();
            Iterator it = trackIdsToRemove.iterator();
            while (it.hasNext()) {
                long id = ((Long) it.next()).longValue();
                db.delete("song_tags", "song_id=?", new String[]{String.valueOf(id)});
                db.delete("artist_tracks", "song_id=?", new String[]{String.valueOf(id)});
                db.delete("playlist_table", "playlist_track_id=?", new String[]{String.valueOf(id)});
                db.delete("tracks", "song_id=?", new String[]{String.valueOf(id)});
            }
            rebuildAlbums();
            clearTracks();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        } finally {
            db.endTransaction();
        }
        return total;
    }

    /**
     * insert, unlike insertOrThrow, reports a failed insert by returning -1, which is discarded
     * here; exceptions are logged.
     */
    public void addPlaylistFile(String uri, String displayName) {
        try {
            ContentValues values = new ContentValues();
            values.put("playlist_file_uri", uri);
            values.put("playlist_file_display_name", displayName);
            getWritableDb().insert("playlist_file_table", null, values);
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        }
    }

    /**
     * Removes only the playlist_file_table row; exceptions are logged.
     */
    public void removePlaylistFile(long playlistFileId) {
        try {
            getWritableDb().delete("playlist_file_table", "playlist_file_id=?", new String[]{String.valueOf(playlistFileId)});
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        }
    }

    /**
     * Stores twice the rating rounded half up, so the column counts half steps: 3.5 gives 7.0 +
     * 0.5 = 7.5, truncated to 7, and 4.3 gives 9.1, truncated to 9.
     */
    public void setRating(long id, float rating) {
        try {
            ContentValues values = new ContentValues();
            values.put("song_rating", Integer.valueOf((int) ((2.0f * rating) + 0.5f)));
            getWritableDb().update("tracks", values, "song_id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        }
    }

    /**
     * Adds one inside SQL, so no read is needed first; a NULL playcount stays NULL because NULL +
     * 1 is NULL in SQL.
     */
    public void incrementPlayCount(long id) {
        try {
            getWritableDb().execSQL("Update tracks set playcount=playcount+1 WHERE song_id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        }
    }

    /**
     * Stores the current time in milliseconds since the epoch, the same unit saveTrack writes to
     * track_date_added.
     */
    public void setLastPlayed(long id) {
        try {
            ContentValues values = new ContentValues();
            values.put("track_last_played", Long.valueOf(new Date().getTime()));
            getWritableDb().update("tracks", values, "song_id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        }
    }

    /**
     * Moves all tracks, then rebuildAlbums deletes the now empty source album and its link rows.
     */
    private void mergeAlbums(long fromAlbumId, long toAlbumId) {
        ContentValues values = new ContentValues();
        values.put("album_id", toAlbumId);
        getWritableDb().update("tracks", values, "album_id=?", new String[]{String.valueOf(fromAlbumId)});
        // rebuildAlbums deletes every album without tracks, not only fromAlbumId.
        rebuildAlbums();
    }

    /**
     * Exact track_uri lookup returning the first matching song_id, or -1 when none matches or the
     * query fails; saveTrack and hasTrack rely on that -1.
     */
    private long getTrackId(String trackUri) {
        Cursor c = null;
        try {
            c = getReadableDb().query("tracks", new String[]{"song_id"}, "track_uri=?", new String[]{trackUri}, null, null, null);
            long id = c.moveToFirst() ? c.getLong(c.getColumnIndex("song_id")) : -1;
            if (c != null) {
                c.close();
            }
            return id;
        } catch (Exception e) {
            Logger.logException("GMMLIngest", "error", e);
            if (c != null) {
                c.close();
            }
            return -1;
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            throw th;
        }
    }

    private SQLiteDatabase getReadableDb() {
        return helper.getReadableDatabase();
    }

    /**
     * Empties the library tables: link tables first, then tracks, genres, albums and artists, and
     * playlist files last. It starts no transaction itself, so a failure partway leaves the
     * earlier tables empty unless the caller wraps the call in beginTransaction.
     */
    public void clearLibrary() {
        SQLiteDatabase db = getWritableDb();
        db.delete("playlist_table", null, null);
        db.delete("artist_tracks", null, null);
        db.delete("artist_albums", null, null);
        db.delete("albumartist_albums", null, null);
        db.delete("tracks", null, null);
        db.delete("genres", null, null);
        db.delete("albums", null, null);
        db.delete("artists", null, null);
        db.delete("playlist_file_table", null, null);
    }

    private SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }

    /**
     * Writes one scanned track. An existing non-CUE row with the same path is updated in place;
     * otherwise a new tracks row and its artist_tracks row are inserted. Artist, album artist and
     * genre are found or created by name, and both album links are ensured before the track row is
     * written; albumId is stored as given, such as an id returned by findOrCreateAlbum.
     */
    public void saveTrack(String trackName,
                          String artistName,
                          String albumArtistName,
                          long albumId,
                          String genre,
                          int trackNo,
                          Integer discNo,
                          int year,
                          long duration,
                          String path,
                          int rating) {

        long trackId = getTrackId(path);
        boolean updateDb = false;
        // Known non-CUE tracks are updated in place; CUE entries are always inserted anew
        if (trackId != -1) {
            if (!StringUtil.hasExtensionIn(path, new String[]{"cue"}) &&
                    !path.startsWith("/CUE|")) {
                updateDb = true;
            } else {
                trackId = -1;
            }
        }

        long artistId = getOrCreateArtistId(artistName);
        long genreId = getOrCreateGenreId(genre);

        // An empty album-artist name makes the track artist serve as album artist, so that artist
        // is linked in both albumartist_albums and artist_albums for this album.
        long albumArtistId = artistId;
        if (!albumArtistName.equals("")) {
            albumArtistId = getOrCreateArtistId(albumArtistName);
        }

        // A missing disc number is stored as disc 1.
        if (discNo == null) {
            discNo = 1;
        }

        ensureAlbumArtistLink(albumArtistId, albumId);
        ensureArtistAlbumLink(artistId, albumId);

        ContentValues values = new ContentValues();

        values.put("track_name", trackName);
        values.put("album_id", albumId);
        values.put("genre_id", genreId);
        values.put("track_no", trackNo);
        values.put("track_year", year);
        values.put("track_duration", duration);
        values.put("track_uri", path);
        values.put("disc_no", discNo);

        // New rows get the current time as date added, a play count of 0 and the given rating.
        // Updated rows keep their date, play count and rating, except that a positive rating
        // replaces the stored one, so a rescan that reports 0 never wipes a rating.
        if (!updateDb) {
            values.put("track_date_added", new Date().getTime());
            values.put("playcount", 0);
            values.put("song_rating", rating);
        } else if (rating > 0) {
            values.put("song_rating", rating);
        }

        final SQLiteDatabase db = getWritableDb();

        // On update only the tracks row is written; the track's existing artist_tracks row is left
        // as it is.
        if (updateDb) {
            db.update("tracks", values, "song_id=?", new String[]{String.valueOf(trackId)});
        } else {
            long newTrackId = db.insertOrThrow("tracks", null, values);

            // The artist_tracks row links the new song_id to the track artist, not to the album
            // artist.
            if (newTrackId != -1) {
                ContentValues artistTracks = new ContentValues();
                artistTracks.put("artist_id", artistId);
                artistTracks.put("song_id", newTrackId);
                db.insertOrThrow("artist_tracks", null, artistTracks);
            }
        }
    }

    /**
     * Exact-name lookup, then insertOrThrow when absent; an insert failure propagates to the
     * caller.
     */
    public long getOrCreateArtistId(String artistText) {
        long artistId = getArtistId(artistText);
        if (artistId == -1) {
            artistId = insertArtist(artistText);
        }
        return artistId;
    }

    /**
     * Inlines the getGenreId lookup and calls insertGenre when nothing is found; a logged query
     * error also leads to an insert attempt.
     */
    public long getOrCreateGenreId(String genre) {
        Cursor c = null;
        long genreId = -1;
        try {
            c = getReadableDb().query("genres", new String[]{"genre_id"}, "genre=?", new String[]{genre}, null, null, null);
            if (c.moveToFirst()) {
                genreId = c.getLong(c.getColumnIndex("genre_id"));
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            Logger.logException("GMMLIngest", "error", e);
            if (c != null) {
                c.close();
            }
            genreId = -1;
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            throw th;
        }
        if (genreId == -1) {
            return insertGenre(genre);
        }
        return genreId;
    }

    /**
     * Inserts the albumartist_albums pair only when the query finds no identical pair, so many
     * tracks from one album add one link. A failed query is logged and treated as no link, which
     * leads to an insert.
     */
    public void ensureAlbumArtistLink(long artistId, long albumId) {
        Cursor c = null;
        boolean hasLink = false;
        try {
            c = getReadableDb().query("albumartist_albums", new String[]{"artist_id"}, "artist_id=? AND album_id=?", new String[]{String.valueOf(artistId), String.valueOf(albumId)}, null, null, null);
            hasLink = c.moveToFirst();
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            Logger.logException("GMMLIngest", "error", e);
            if (c != null) {
                c.close();
            }
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            throw th;
        }
        if (!hasLink) {
            insertAlbumArtistAlbum(artistId, albumId);
        }
    }

    /**
     * Same check-then-insert as ensureAlbumArtistLink, applied to artist_albums.
     */
    public void ensureArtistAlbumLink(long artistId, long albumId) {
        Cursor c = null;
        boolean hasLink = false;
        try {
            c = getReadableDb().query("artist_albums", new String[]{"artist_id"}, "artist_id=? AND album_id=?", new String[]{String.valueOf(artistId), String.valueOf(albumId)}, null, null, null);
            hasLink = c.moveToFirst();
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            Logger.logException("GMMLIngest", "error", e);
            if (c != null) {
                c.close();
            }
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            throw th;
        }
        if (!hasLink) {
            insertArtistAlbum(artistId, albumId);
        }
    }

    /**
     * Exact match on the artist column; -1 means no such artist or a logged query error.
     */
    private long getArtistId(String artistText) {
        Cursor c = null;
        try {
            c = getReadableDb().query("artists", new String[]{"artist_id"}, "artist=?", new String[]{artistText}, null, null, null);
            long artistId = c.moveToFirst() ? c.getLong(c.getColumnIndex("artist_id")) : -1;
            if (c != null) {
                c.close();
            }
            return artistId;
        } catch (Exception e) {
            Logger.logException("GMMLIngest", "error", e);
            if (c != null) {
                c.close();
            }
            return -1;
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            throw th;
        }
    }

    /**
     * The insert helpers add a row with insertOrThrow and return the new row id where they return
     * one; they do not check for existing rows, which the getOrCreate and ensure methods do before
     * calling them.
     */
    public long insertArtist(String artistText) {
        ContentValues values = new ContentValues();
        values.put("artist", artistText);
        return getWritableDb().insertOrThrow("artists", null, values);
    }

    public long insertGenre(String genre) {
        ContentValues values = new ContentValues();
        values.put("genre", genre);
        return getWritableDb().insertOrThrow("genres", null, values);
    }

    public long insertAlbum(String title, int year, String artFile) {
        ContentValues values = new ContentValues();
        values.put("album", title);
        values.put("album_year", year);
        values.put("album_art", artFile);
        return getWritableDb().insertOrThrow("albums", null, values);
    }

    public void insertAlbumArtistAlbum(long artistId, long albumId) {
        ContentValues values = new ContentValues();
        values.put("artist_id", artistId);
        values.put("album_id", albumId);
        getWritableDb().insertOrThrow("albumartist_albums", null, values);
    }

    public void insertArtistAlbum(long artistId, long albumId) {
        ContentValues values = new ContentValues();
        values.put("artist_id", artistId);
        values.put("album_id", albumId);
        getWritableDb().insertOrThrow("artist_albums", null, values);
    }

    /**
     * Rewrites the stored path of each track and playlist file that exists on disk but for which
     * FileUtils.isPathUpgraded is false, replacing it with FileUtils.getFilePath of that file. All
     * reads finish before writing starts; tracks and playlists are then updated in two separate
     * transactions, and a failed row is logged and skipped without aborting its transaction. The
     * returned total counts rows queued for rewriting, including any whose update failed.
     */
    public int fixUriFormats() {
        Hashtable<Long, String> filesToUpdate = new Hashtable();
        Hashtable<Long, String> playlistsToUpdate = new Hashtable();
        Cursor cursor = null;
        try {
            cursor = getReadableDb().query("tracks", new String[]{"song_id", "track_uri"}, null, null, null, null, null);
            int colIndexId = cursor.getColumnIndex("song_id");
            int colIndexUri = cursor.getColumnIndex("track_uri");
            while (cursor.moveToNext()) {
                String trackUri = cursor.getString(colIndexUri);
                long trackId = cursor.getLong(colIndexId);
                if (trackUri != null) {
                    // A /CUE| entry is checked without its prefix and written back with it:
                    // /CUE|/a/b.flac is tested as /a/b.flac and stored as /CUE| followed by the
                    // new path.
                    String cuePrefix = "";
                    if (trackUri.startsWith("/CUE|")) {
                        cuePrefix = "/CUE|";
                        trackUri = trackUri.substring(5);
                    }
                    File trackFile = new File(trackUri);
                    if (trackFile.exists() && !FileUtils.isPathUpgraded(trackFile)) {
                        filesToUpdate.put(trackId, cuePrefix + FileUtils.getFilePath(trackFile));
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            cursor = getReadableDb().query("playlist_file_table", new String[]{"playlist_file_id", "playlist_file_uri"}, null, null, null, null, null);
            int colIndexId = cursor.getColumnIndex("playlist_file_id");
            int colIndexUri = cursor.getColumnIndex("playlist_file_uri");
            while (cursor.moveToNext()) {
                String playlistFileUri = cursor.getString(colIndexUri);
                long playlistId = cursor.getLong(colIndexId);
                File playlistFile = new File(playlistFileUri);
                if (playlistFile.exists() && !FileUtils.isPathUpgraded(playlistFile)) {
                    playlistsToUpdate.put(playlistId, FileUtils.getFilePath(playlistFile));
                }
            }
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.info("GMMLIngest", "Upgrading track uris");
        getWritableDb().beginTransaction();
        for (Map.Entry<Long, String> entry : filesToUpdate.entrySet()) {
            try {
                Long trackId = entry.getKey();
                ContentValues values = new ContentValues();
                values.put("track_uri", String.valueOf(entry.getValue()));
                getWritableDb().update("tracks", values, "song_id=?", new String[]{String.valueOf(trackId)});
            } catch (Exception e) {
                Logger.error("GMMLIngest", "Error updating uri");
            }
        }
        // Each transaction is marked successful after its loop, because per-row errors are caught
        // inside the loop.
        getWritableDb().setTransactionSuccessful();
        getWritableDb().endTransaction();
        Logger.info("GMMLIngest", "Upgrading playlist uris");
        getWritableDb().beginTransaction();
        for (Map.Entry<Long, String> entry2 : playlistsToUpdate.entrySet()) {
            try {
                Long playlistFileId = entry2.getKey();
                ContentValues values2 = new ContentValues();
                values2.put("playlist_file_uri", String.valueOf(entry2.getValue()));
                getWritableDb().update("playlist_file_table", values2, "playlist_file_id=?", new String[]{String.valueOf(playlistFileId)});
            } catch (Exception e2) {
                Logger.error("GMMLIngest", "Error updating uri");
            }
        }
        getWritableDb().setTransactionSuccessful();
        getWritableDb().endTransaction();
        int total = playlistsToUpdate.size() + filesToUpdate.size();
        Logger.info("GMMLIngest", "Upgrade complete: " + total);
        return total;
    }

    /**
     * searchAll true matches track_uri exactly; false passes trackUri to LIKE unchanged, so the
     * caller supplies any % or _ wildcards and ASCII case is ignored. Matching tracks lose their
     * song_tags, artist_tracks and playlist_table rows in one transaction, but unlike
     * removeTracksByPrefix no album, artist or genre pruning follows.
     */
    public void deleteTracksByUri(String trackUri, boolean searchAll) {
        ArrayList<Long> trackIdsToRemove = new ArrayList();
        Cursor cursor = null;
        try {
            if (searchAll) {
                cursor = getReadableDb().query("tracks", new String[]{"song_id"}, "track_uri=?", new String[]{trackUri}, null, null, null);
            } else {
                cursor = getReadableDb().query("tracks", new String[]{"song_id"}, "track_uri LIKE ?", new String[]{trackUri}, null, null, null);
            }
            int colIndexId = cursor.getColumnIndex("song_id");
            while (cursor.moveToNext()) {
                trackIdsToRemove.add(Long.valueOf(cursor.getLong(colIndexId)));
            }
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        SQLiteDatabase db = getWritableDb();
        try {
            db.beginTransaction();
            Iterator it = trackIdsToRemove.iterator();
            while (it.hasNext()) {
                long id = ((Long) it.next()).longValue();
                db.delete("song_tags", "song_id=?", new String[]{String.valueOf(id)});
                db.delete("artist_tracks", "song_id=?", new String[]{String.valueOf(id)});
                db.delete("playlist_table", "playlist_track_id=?", new String[]{String.valueOf(id)});
                db.delete("tracks", "song_id=?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites rating and play count on every track with this exact uri, using the doubled,
     * rounded scale of setRating, so 2.5 is stored as 5. A lastPlayed or dateAdded of 0 leaves
     * that column unchanged.
     */
    public void updateTrackStats(String trackUri, float rating, int playcount, long lastPlayed, long dateAdded) {
        try {
            ContentValues values = new ContentValues();
            values.put("song_rating", Integer.valueOf((int) ((2.0f * rating) + 0.5f)));
            values.put("playcount", playcount);
            if (lastPlayed != 0) {
                values.put("track_last_played", lastPlayed);
            }
            if (dateAdded != 0) {
                values.put("track_date_added", dateAdded);
            }
            getWritableDb().update("tracks", values, "track_uri=?", new String[]{trackUri});
        } catch (Exception e) {
            Logger.logException("GMMLIngest", e);
        }
    }
}
