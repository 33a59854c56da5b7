/*
 * Computes album and track counts for an artist id through the artist_albums and artist_tracks
 * link tables. A track row counts only when the artist is linked to its album and is also credited
 * on the track itself. An optional genre id adds a filter on tracks.genre_id.
 */
package prirelor.gmmp.data.filter;

import android.content.Context;
import android.database.Cursor;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.CursorQuery;
import prirelor.gmmp.data.library.LibraryDatabase;

public class ArtistAlbumStatsQuery implements CursorQuery {
    private Long genreId;

    public ArtistAlbumStatsQuery() {
    }

    public ArtistAlbumStatsQuery(Long genreId) {
        this.genreId = genreId;
    }

    @Override
    public Cursor query(Context context, long artistId) {
        LibraryDatabase db = DataManager.getInstance().getDatabase();

        String query = "SELECT DISTINCT artist_albums.artist_id AS _id, COUNT(DISTINCT artist_albums.album_id) AS album_count, COUNT(tracks.album_id) AS track_count FROM tracks";
        query += " INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id" +
                " INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id" +
                " INNER JOIN artist_albums ON artist_albums.album_id = tracks.album_id";

        query += " WHERE artist_albums.artist_id=?" + " AND artist_tracks.artist_id=?";
        
        // The same artist id is passed twice because it fills two separate placeholders, one for
        // each link table.
        String[] arguments = new String[]{String.valueOf(artistId), String.valueOf(artistId)};

        // With genre 2 and artist 4 the arguments become ["4", "4", "2"], matching the order of
        // the three placeholders.
        if (genreId != null) {
            query += " AND tracks.genre_id=?";
            arguments = new String[]{String.valueOf(artistId), String.valueOf(artistId), String.valueOf(genreId)};
        }

        query += " GROUP BY _id";
        return db.rawQuery(query, arguments);
    }
}
