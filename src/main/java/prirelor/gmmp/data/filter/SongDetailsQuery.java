/*
 * Returns the distinct artist and album name pairs for one song id, with the song id as _id. A
 * track credited to several artists gives one row per artist.
 */
package prirelor.gmmp.data.filter;

import android.content.Context;
import android.database.Cursor;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.CursorQuery;
import prirelor.gmmp.data.library.LibraryDatabase;

public class SongDetailsQuery implements CursorQuery{
    @Override
    public Cursor query(Context context, long songId) {
        LibraryDatabase db = DataManager.getInstance().getDatabase();

        String query = "SELECT DISTINCT artists.artist AS artist," +
                " albums.album AS album," +
                " tracks.song_id AS _id" +
                " FROM tracks";
        query += " INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id" +
                " INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id" +
                " INNER JOIN albums ON albums.album_id = tracks.album_id";
        // The inner joins drop the song if it has no credited artist or if its album_id has no
        // albums row, which leaves the cursor empty.
        query += " WHERE tracks.song_id=?";

        return db.rawQuery(query, new String[]{String.valueOf(songId)});
    }

}
