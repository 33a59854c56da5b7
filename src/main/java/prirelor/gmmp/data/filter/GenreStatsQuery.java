/*
 * Counts distinct artists, albums and tracks for one genre id. It joins tracks to their credited
 * artists and then to those artists' albums. The single row is keyed by the genre id as _id, and
 * its aliases are the column names LibraryAdapterFactory binds for genre stats.
 */
package prirelor.gmmp.data.filter;

import android.content.Context;
import android.database.Cursor;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.CursorQuery;
import prirelor.gmmp.data.library.LibraryDatabase;

public class GenreStatsQuery implements CursorQuery {
    @Override
    public Cursor query(Context context, long genreId) {
        LibraryDatabase db = DataManager.getInstance().getDatabase();


        String query = "SELECT COUNT(DISTINCT artists.artist_id) AS artist_count," +
                " tracks.genre_id AS _id," +
                " COUNT(DISTINCT tracks.album_id) AS album_count, COUNT(DISTINCT artist_tracks.song_id) AS track_count FROM tracks" +
                " INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id" +
                " INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id" +
                " INNER JOIN artist_albums ON artists.artist_id = artist_albums.artist_id" +
                " INNER JOIN albums ON albums.album_id = artist_albums.album_id";

        query += " WHERE tracks.genre_id=?";

        // A genre with no joined tracks gives no rows, because the grouping has nothing to group.
        query += " GROUP BY _id";

        return db.rawQuery(query, new String[]{String.valueOf(genreId)});
    }
}
