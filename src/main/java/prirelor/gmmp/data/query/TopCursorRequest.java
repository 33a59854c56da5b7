/*
 * Builds the most-played album and artist lists, each ranked by play count in descending order
 * with a caller-supplied row limit. The limit is not written into the SQL here but stored through
 * setLimit, and CursorRequest.getSql appends it when the request is read. Neither request has bind
 * arguments or a handler.
 */
package prirelor.gmmp.data.query;

public class TopCursorRequest extends CursorRequest {
    /**
     * Ranks albums by the average play count of their tracks. The HAVING clause drops albums whose
     * average is zero, and albums with several album artists show 'Various'.
     */
    public static TopCursorRequest topAlbums(long limit) {
        TopCursorRequest cursorRequest = new TopCursorRequest();

        cursorRequest.setName("top.albums");
        cursorRequest.setQuery("SELECT albums.album AS album, albums.album_id AS _id, albums.album_year AS album_year, AVG(playcount) AS aveplaycount, " +
                "CASE WHEN COUNT(DISTINCT albumartist_albums.artist_id) > 1 THEN 'Various' ELSE artists.artist END AS artist " +
                "FROM albumartist_albums INNER JOIN artists ON albumartist_albums.artist_id = artists.artist_id " +
                "INNER JOIN albums ON albums.album_id = albumartist_albums.album_id " +
                "INNER JOIN tracks ON albums.album_id = tracks.album_id " +
                "GROUP BY _id HAVING aveplaycount > 0 " +
                "ORDER BY aveplaycount DESC", null);

        cursorRequest.setLimit(limit);

        return cursorRequest;
    }


    /**
     * Ranks track artists by the total play count of their tracks through artist_tracks, dropping
     * artists whose total is zero. A limit of zero or less returns every remaining artist.
     */
    public static TopCursorRequest topArtists(long limit) {
        TopCursorRequest cursorRequest = new TopCursorRequest();

        cursorRequest.setName("top.artists");
        cursorRequest.setQuery("SELECT artists.artist AS artist, artists.artist_id AS _id, SUM(playcount) AS totalplaycount " +
                "FROM tracks INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id " +
                "INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id " +
                "GROUP BY _id HAVING totalplaycount > 0 " +
                "ORDER BY totalplaycount DESC", null);

        cursorRequest.setLimit(limit);

        return cursorRequest;
    }

}
