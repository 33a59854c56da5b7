/*
 * Computes statistics for one album id: the distinct track count and the summed track duration.
 * The result can be restricted to a genre, an artist or both. The constructor that is called
 * decides which of the two filter fields are non-null, and query picks one of four SQL shapes from
 * that pair. The artist link tables are joined only when an artist filter is present.
 */
package prirelor.gmmp.data.filter;

import android.content.Context;
import android.database.Cursor;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.CursorQuery;
import prirelor.gmmp.data.library.LibraryDatabase;

public class AlbumStatsQuery implements CursorQuery {
    private Long artistId;
    private Long genreId;

    public AlbumStatsQuery() {
    }

    public AlbumStatsQuery(Long artistId) {
        this.artistId = artistId;
    }

    /**
     * Genre comes first in this constructor's parameters, which is the reverse of the placeholder
     * order used in query.
     */
    public AlbumStatsQuery(Long genreId, Long artistId) {
        this.genreId = genreId;
        this.artistId = artistId;
    }

    @Override
    public Cursor query(Context context, long albumId) {
        LibraryDatabase db = DataManager.getInstance().getDatabase();

        String query = "SELECT COUNT(DISTINCT tracks.song_id) AS track_count," +
                " SUM( tracks.track_duration) AS album_duration, " +
                "tracks.album_id AS _id FROM tracks";
        String[] arguments;

        // Each branch builds its arguments in placeholder order; for album 12, artist 7 and genre
        // 3 the arguments are ["12", "7", "3"].
        if (this.genreId != null && this.artistId != null) {
            query += " INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id" +
                    " INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id";

            query += " WHERE tracks.album_id=?" +
                    " AND artist_tracks.artist_id=?" + " AND tracks.genre_id=?";

            arguments = new String[]{String.valueOf(albumId), String.valueOf(artistId), String.valueOf(genreId)};

        } else if (this.genreId != null) {
            // The genre-only case needs no join because genre_id is a column of tracks itself.
            query += " WHERE tracks.album_id=?" + " AND tracks.genre_id=?";

            arguments = new String[]{String.valueOf(albumId), String.valueOf(genreId)};
        } else if (this.artistId != null) {
            query += " INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id" +
                    " INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id";
            query += " WHERE tracks.album_id=?" + " AND artist_tracks.artist_id=?";

            arguments = new String[]{String.valueOf(albumId), String.valueOf(artistId)};
        } else {
            query += " WHERE tracks.album_id=?";

            arguments = new String[]{String.valueOf(albumId)};
        }

        // Grouping by album id gives at most one row, and an album with no matching tracks gives
        // an empty cursor rather than a row of zeros.
        query += " GROUP BY _id";

        return db.rawQuery(query, arguments);
    }
}
