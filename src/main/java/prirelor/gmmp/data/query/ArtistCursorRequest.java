/*
 * Builds the artist list requests, either for all artists or for artists with tracks in one genre,
 * and in each case either as track artists or as album artists. A flag picks the join table, the
 * id column alias and the handler type. When the ignore-prefix preference is on and the raw sort
 * preference is "0" or "1", the configured order is replaced by a CASE that skips a leading prefix
 * word. That replacement adds a LIKE bind argument after any genre argument.
 */
package prirelor.gmmp.data.query;

import android.content.Context;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.filter.AlbumArtistStatsQuery;
import prirelor.gmmp.data.filter.ArtistAlbumStatsQuery;
import prirelor.gmmp.util.PreferenceUtil;

public class ArtistCursorRequest extends CursorRequest {
    /**
     * Lists all artists. When albumArtist is true it lists artists linked through
     * albumartist_albums; otherwise it lists artists linked through artist_albums and albums.
     */
    public static ArtistCursorRequest allArtists(Context context, boolean albumArtist) {
        ArtistCursorRequest cursorRequest = new ArtistCursorRequest();

        cursorRequest.setName("artist.all");

        String sortOrder = getSortOrder(context, R.array.sort_order_by_artist, "lib_artist_sort2", "0");
        String[] selectionArgs = null;

        String the = context.getString(R.string.the);

        if (PreferenceUtil.getBoolean(context, "lib_artist_ignore_prefix", false)) {
            // The raw preference string is compared directly: "0" becomes ascending and "1"
            // descending. Any other value keeps the order from getSortOrder and leaves the
            // arguments null, because that order has no placeholder.
            String order = PreferenceUtil.getString(context, "lib_artist_sort2", "0");

            if (order.equals("0")) {
                sortOrder = "case when artist LIKE ? then substr(artist, 5) else artist end collate nocase asc";
                selectionArgs = new String[]{the + " %"};
            } else if (order.equals("1")) {
                sortOrder = "case when artist LIKE ? then substr(artist, 5) else artist end collate nocase desc";
                selectionArgs = new String[]{the + " %"};
            }
        }

        // Album-artist rows expose the id as albumartist_id and use AlbumArtistStatsQuery, while
        // track-artist rows expose artist_id and use ArtistAlbumStatsQuery. Both alias the id as
        // _id as well.
        if (albumArtist) {
            cursorRequest.setQuery(String.format("SELECT DISTINCT artists.artist AS artist, artists.artist_id AS albumartist_id, artists.artist_id AS _id " +
                            "FROM albumartist_albums INNER JOIN artists ON albumartist_albums.artist_id = artists.artist_id " +
                            "ORDER BY %s",
                    sortOrder),
                    selectionArgs);

            cursorRequest.setHandler(new AlbumArtistStatsQuery());
        } else {
            cursorRequest.setQuery(String.format("SELECT DISTINCT artists.artist AS artist, artists.artist_id AS artist_id, artists.artist_id AS _id " +
                            "FROM artists INNER JOIN artist_albums ON artists.artist_id = artist_albums.artist_id " +
                            "INNER JOIN albums ON albums.album_id = artist_albums.album_id " +
                            "ORDER BY %s",
                    sortOrder),
                    selectionArgs);

            cursorRequest.setHandler(new ArtistAlbumStatsQuery());
        }

        return cursorRequest;
    }

    /**
     * Lists artists with at least one track in the genre. Album artists are reached through the
     * album of each track, and track artists through artist_tracks.
     */
    public static ArtistCursorRequest byGenre(Context context, long genreId, boolean albumArtist) {
        ArtistCursorRequest cursorRequest = new ArtistCursorRequest();

        cursorRequest.setName("artist.by_genre");

        // With no prefix rewrite the genre id is the only argument, filling the WHERE placeholder.
        String[] selectionArgs = new String[]{String.valueOf(genreId)};
        String sortOrder = getSortOrder(context, R.array.sort_order_by_artist, "lib_artist_sort2", "0");

        String the = context.getString(R.string.the);

        if (PreferenceUtil.getBoolean(context, "lib_artist_ignore_prefix", false)) {
            String order = PreferenceUtil.getString(context, "lib_artist_sort2", "0");

            if (order.equals("0")) {
                sortOrder = "case when artist LIKE ? then substr(artist, 5) else artist end collate nocase asc";

                // The genre id stays first and the prefix pattern second, matching the order of
                // the WHERE and ORDER BY placeholders in the SQL text.
                selectionArgs = new String[]{String.valueOf(genreId), the + " %"};

            } else if (order.equals("1")) {
                sortOrder = "case when artist LIKE ? then substr(artist, 5) else artist end collate nocase desc";

                selectionArgs = new String[]{String.valueOf(genreId), the + " %"};
            }
        }

        if (albumArtist) {
            cursorRequest.setQuery(String.format("SELECT DISTINCT artists.artist AS artist, artists.artist_id AS albumartist_id, artists.artist_id AS _id " +
                            "FROM tracks INNER JOIN albumartist_albums ON albumartist_albums.album_id = tracks.album_id " +
                            "INNER JOIN artists ON albumartist_albums.artist_id = artists.artist_id " +
                            "WHERE tracks.genre_id=? " +
                            "ORDER BY %s",
                    sortOrder),
                    selectionArgs);

            // The genre id is passed to the handler so its statistics match the genre filter.
            cursorRequest.setHandler(new AlbumArtistStatsQuery(genreId));

        } else {

            cursorRequest.setQuery(String.format("SELECT DISTINCT artists.artist AS artist, artists.artist_id AS _id, artists.artist_id AS artist_id " +
                            "FROM tracks INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id " +
                            "INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id " +
                            "WHERE tracks.genre_id=? " +
                            "ORDER BY %s",
                    sortOrder),
                    selectionArgs);

            // The genre id is passed here as well, for the same reason.
            cursorRequest.setHandler(new ArtistAlbumStatsQuery(genreId));
        }

        return cursorRequest;
    }

}
