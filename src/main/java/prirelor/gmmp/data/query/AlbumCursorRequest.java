/*
 * Builds the SQL and bind arguments for the album lists: all albums, albums of one artist or album
 * artist, and albums within a genre, alone or combined with an artist. Each factory names the
 * request, formats a SELECT with the user's sort order and the optional album-art column, and
 * attaches an AlbumStatsQuery handler. Sort orders come from CursorRequest.getSortOrder. Some
 * lists can rewrite the artist ordering to skip a leading prefix word, which adds a LIKE
 * placeholder after any WHERE placeholders. Album rows whose album artists number more than one
 * report the artist as 'Various'.
 */
package prirelor.gmmp.data.query;

import android.content.Context;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.filter.AlbumStatsQuery;
import prirelor.gmmp.util.PreferenceUtil;

public class AlbumCursorRequest extends CursorRequest {

    /**
     * Returns a select-list fragment ending in a comma and space, so each query can paste it
     * directly before its next column. When the art preference is off it returns an empty string
     * and the album_art column is simply absent from the result.
     */
    private static String albumArtColumn(Context context) {
        return PreferenceUtil.getBoolean(context, "lib_album_show_art", true) ? "albums.album_art AS album_art, " : "";
    }

    /**
     * Lists every album that has an album artist, grouped per album id. It optionally filters out
     * short albums and optionally sorts by artist with a prefix word ignored.
     */
    public static AlbumCursorRequest allAlbums(Context context) {
        AlbumCursorRequest cursorRequest = new AlbumCursorRequest();

        cursorRequest.setName("album.all");

        String albumArtColumn = albumArtColumn(context);
        // Reads the sort order from the all-album sort array, which can contain an artist clause;
        // byArtist and the other per-artist lists use a different array.
        String sortOrder = getSortOrder(context, R.array.sort_order_by_all_album, "lib_album_all_sort2", "0");
        String[] selectionArgs = null;

        String the = context.getString(R.string.the);

        // The prefix rewrite is only attempted when the chosen sort order mentions artist at all.
        // An album sorted by title keeps its plain order and null arguments.
        if (PreferenceUtil.getBoolean(context, "lib_artist_ignore_prefix", false) && sortOrder.contains("artist")) {

            // mimic ignore order by inserting extra case statement
            if (sortOrder.contains("artist COLLATE NOCASE ASC")) {
                // The CASE expression keeps the direction of the original clause. substr(artist,
                // 5) drops the first four characters whenever the artist matches the LIKE pattern
                // bound below.
                sortOrder = sortOrder.replace("artist COLLATE NOCASE ASC",
                        "case when artist LIKE ? then substr(artist, 5) else artist end COLLATE NOCASE ASC");
            } else if (sortOrder.contains("artist COLLATE NOCASE DESC")) {
                sortOrder = sortOrder.replace("artist COLLATE NOCASE DESC",
                        "case when artist LIKE ? then substr(artist, 5) else artist end COLLATE NOCASE DESC");
            }
            // This is the only bind argument, because the query without filters has no WHERE
            // placeholder. For example, with a prefix word P the pattern is "P %": a match needs
            // the word followed by a space.
            selectionArgs = new String[]{the + " %"};
        }

        // A track minimum of 1 (the default) and a duration of 0 both mean no filtering. The
        // duration preference is multiplied by 60, so a setting of 3 becomes 180 in the HAVING
        // test.
        int minimumTracks = PreferenceUtil.getInt(context, "lib_album_filtering_count", 1);
        int minimumDuration = 60 * PreferenceUtil.getInt(context, "lib_album_filtering_duration", 0);

        // Only the filtered variant joins tracks, because the HAVING clause counts distinct song
        // ids and sums track durations. Without filters the join is skipped and every album that
        // has an album artist is listed.
        if (minimumTracks > 1 || minimumDuration > 0)
            cursorRequest.setQuery(String.format("SELECT DISTINCT albums.album AS album, albums.album_id AS _id, albums.album_year AS album_year, %s " +
                            "CASE WHEN COUNT(DISTINCT albumartist_albums.artist_id) > 1 THEN 'Various' ELSE artists.artist END AS artist " +
                            "FROM albumartist_albums INNER JOIN artists ON albumartist_albums.artist_id = artists.artist_id " +
                            "INNER JOIN albums ON albums.album_id = albumartist_albums.album_id " +
                            "INNER JOIN tracks ON albums.album_id = tracks.album_id " +
                            "GROUP BY _id HAVING COUNT(DISTINCT tracks.song_id) >= %d AND SUM(DISTINCT tracks.track_duration) >= %d " +
                            "ORDER BY %s",
                    albumArtColumn, minimumTracks, minimumDuration,
                    sortOrder), selectionArgs);
        else
            cursorRequest.setQuery(String.format("SELECT DISTINCT albums.album AS album, albums.album_id AS _id, albums.album_year AS album_year, %s " +
                            "CASE WHEN COUNT(DISTINCT albumartist_albums.artist_id) > 1 THEN 'Various' ELSE artists.artist END AS artist " +
                            "FROM albumartist_albums INNER JOIN artists ON albumartist_albums.artist_id = artists.artist_id " +
                            "INNER JOIN albums ON albums.album_id = albumartist_albums.album_id " +
                            "GROUP BY _id " +
                            "ORDER BY %s",
                    albumArtColumn, sortOrder), selectionArgs);

        // The handler is built without arguments, matching an unrestricted album list.
        cursorRequest.setHandler(new AlbumStatsQuery());

        return cursorRequest;
    }

    /**
     * Lists albums linked to one artist through artist_albums rather than albumartist_albums, with
     * the artist id as the only bind argument. The artist_id column is included in each row.
     */
    public static AlbumCursorRequest byArtist(Context context, long artistId) {
        AlbumCursorRequest cursorRequest = new AlbumCursorRequest();

        cursorRequest.setName("album.by_artist");
        cursorRequest.setQuery(String.format("SELECT DISTINCT artists.artist AS artist, albums.album AS album, artists.artist_id AS artist_id, albums.album_id AS _id, %salbums.album_year AS album_year " +
                        "FROM artists INNER JOIN artist_albums ON artists.artist_id = artist_albums.artist_id " +
                        "INNER JOIN albums ON albums.album_id = artist_albums.album_id " +
                        "WHERE artists.artist_id=? " +
                        "ORDER BY %s",
                albumArtColumn(context), getSortOrder(context, R.array.sort_order_by_album, "lib_album_sort2", "0")),
                new String[]{String.valueOf(artistId)});

        // The handler receives the artist id so that its statistics are restricted to the same
        // artist as the query.
        cursorRequest.setHandler(new AlbumStatsQuery(artistId));

        return cursorRequest;
    }

    /**
     * Same shape as byArtist but joins albumartist_albums, so it lists albums credited to the
     * album artist. The handler is unrestricted.
     */
    public static AlbumCursorRequest byAlbumArtist(Context context, long artistId) {
        AlbumCursorRequest cursorRequest = new AlbumCursorRequest();

        cursorRequest.setName("album.by_albumartist");
        cursorRequest.setQuery(String.format("SELECT DISTINCT artists.artist AS artist, albums.album AS album, albums.album_id AS _id, %salbums.album_year AS album_year " +
                        "FROM albumartist_albums INNER JOIN albums ON albums.album_id = albumartist_albums.album_id " +
                        "INNER JOIN artists ON albumartist_albums.artist_id = artists.artist_id " +
                        "WHERE artists.artist_id=? " +
                        "ORDER BY %s",
                albumArtColumn(context), getSortOrder(context, R.array.sort_order_by_album, "lib_album_sort2", "0")),
                new String[]{String.valueOf(artistId)});

        cursorRequest.setHandler(new AlbumStatsQuery());

        return cursorRequest;
    }

    /**
     * Lists albums that have at least one track in the genre, grouping per album so multi-artist
     * albums collapse to 'Various'.
     */
    public static AlbumCursorRequest byGenre(Context context, long genreId) {
        AlbumCursorRequest cursorRequest = new AlbumCursorRequest();

        cursorRequest.setName("album.by_genre");

        String albumArtColumn = albumArtColumn(context);
        String sortOrder = getSortOrder(context, R.array.sort_order_by_all_album, "lib_album_all_sort2", "0");
        String[] selectionArgs = new String[]{String.valueOf(genreId)};

        String the = context.getString(R.string.the);

        if (PreferenceUtil.getBoolean(context, "lib_artist_ignore_prefix", false) && sortOrder.contains("artist")) {
            // Unlike allAlbums, the whole sort order is replaced rather than patched, so only the
            // artist ordering remains. The direction is taken from whether the original clause
            // contains DESC.
            if (sortOrder.contains("DESC"))
                sortOrder = "case when artist LIKE ? then substr(artist, 5) else artist end collate nocase desc";
            else
                sortOrder = "case when artist LIKE ? then substr(artist, 5) else artist end collate nocase asc";

            // The prefix pattern fills the LIKE placeholder of the sort order
            selectionArgs = new String[]{String.valueOf(genreId), the + " %"};
        }

        cursorRequest.setQuery(String.format("SELECT DISTINCT albums.album AS album, albums.album_id AS _id, albums.album_year AS album_year, %s " +
                        "CASE WHEN COUNT(DISTINCT albumartist_albums.artist_id) > 1 THEN 'Various' ELSE artists.artist END AS artist " +
                        "FROM albumartist_albums INNER JOIN artists ON albumartist_albums.artist_id = artists.artist_id " +
                        "INNER JOIN albums ON albums.album_id = albumartist_albums.album_id " +
                        "INNER JOIN tracks ON albums.album_id = tracks.album_id " +
                        "WHERE tracks.genre_id=? " +
                        "GROUP BY _id " +
                        "ORDER BY %s",
                albumArtColumn, sortOrder),
                selectionArgs);

        // The genre id is passed with a null artist, restricting statistics to the genre only.
        cursorRequest.setHandler(new AlbumStatsQuery(genreId, null));

        return cursorRequest;
    }

    /**
     * Intersects an artist's albums (via artist_albums) with tracks in the genre. The arguments
     * are ordered artist then genre to match the WHERE clause.
     */
    public static AlbumCursorRequest byGenreAndArtist(Context context, long genreId, long artistId) {
        AlbumCursorRequest cursorRequest = new AlbumCursorRequest();

        cursorRequest.setName("album.by_genre_and_artist");

        String sortOrder = getSortOrder(context, R.array.sort_order_by_album, "lib_album_sort2", "0");

        cursorRequest.setQuery(String.format("SELECT DISTINCT artists.artist AS artist, albums.album AS album, artists.artist_id AS artist_id, albums.album_id AS _id, %salbums.album_year AS album_year " +
                        "FROM artists INNER JOIN artist_albums ON artists.artist_id = artist_albums.artist_id " +
                        "INNER JOIN albums ON albums.album_id = artist_albums.album_id " +
                        "INNER JOIN tracks ON albums.album_id = tracks.album_id " +
                        "WHERE artists.artist_id=? AND tracks.genre_id=? " +
                        "ORDER BY %s",
                albumArtColumn(context), sortOrder),
                new String[]{String.valueOf(artistId), String.valueOf(genreId)});

        // Both the genre and the artist are passed, so the handler sees the same restriction as
        // the query.
        cursorRequest.setHandler(new AlbumStatsQuery(genreId, artistId));

        return cursorRequest;
    }

    /**
     * Same as byGenreAndArtist but uses albumartist_albums, so the artist is matched as album
     * artist.
     */
    public static AlbumCursorRequest byGenreAndAlbumArtist(Context context, long genreId, long artistId) {
        AlbumCursorRequest cursorRequest = new AlbumCursorRequest();

        cursorRequest.setName("album.by_genre_and_albumartist");

        String sortOrder = getSortOrder(context, R.array.sort_order_by_album, "lib_album_sort2", "0");

        cursorRequest.setQuery(String.format("SELECT DISTINCT artists.artist AS artist, albums.album AS album, albums.album_id AS _id, %salbums.album_year AS album_year " +
                        "FROM artists INNER JOIN albumartist_albums ON artists.artist_id = albumartist_albums.artist_id " +
                        "INNER JOIN albums ON albums.album_id = albumartist_albums.album_id " +
                        "INNER JOIN tracks ON albums.album_id = tracks.album_id " +
                        "WHERE artists.artist_id=? AND tracks.genre_id=? " +
                        "ORDER BY %s",
                albumArtColumn(context), sortOrder),
                new String[]{String.valueOf(artistId), String.valueOf(genreId)});

        // Only the genre is passed to the handler here, with the artist left null.
        cursorRequest.setHandler(new AlbumStatsQuery(genreId, null));

        return cursorRequest;
    }

}
