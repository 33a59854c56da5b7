/*
 * Builds one statistics row for an album artist: the number of distinct albums and the number of
 * joined track rows. The rows are reached through the albumartist_albums link table and can be
 * narrowed to one genre. The SQL runs through the shared library database's rawQuery with
 * positional arguments.
 */
package prirelor.gmmp.data.filter;

import android.content.Context;
import android.database.Cursor;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.CursorQuery;
import prirelor.gmmp.data.library.LibraryDatabase;

public class AlbumArtistStatsQuery implements CursorQuery {
    private Long genreId;

    public AlbumArtistStatsQuery() {
    }

    /**
     * A null genre id behaves like the no-argument constructor, so no genre filter is added.
     */
    public AlbumArtistStatsQuery(Long genreId) {
        this.genreId = genreId;
    }

    @Override
    public Cursor query(Context context, long artistId) {
        LibraryDatabase db = DataManager.getInstance().getDatabase();

        String query = "SELECT DISTINCT albumartist_albums.artist_id AS _id, COUNT(DISTINCT albumartist_albums.album_id) AS album_count, COUNT(tracks.album_id) AS track_count FROM tracks";
        query += " INNER JOIN albumartist_albums ON albumartist_albums.album_id = tracks.album_id";
        query += " WHERE albumartist_albums.artist_id=?";
        String[] arguments = new String[]{String.valueOf(artistId)};

        // The arguments array is rebuilt so its order matches the placeholders; for artist 4 and
        // genre 2 it becomes ["4", "2"].
        if (genreId != null) {
            query += " AND tracks.genre_id=?";
            arguments = new String[]{String.valueOf(artistId),
                    String.valueOf(genreId)};
        }

        query += " GROUP BY _id";

        return db.rawQuery(query, arguments);
    }
}
