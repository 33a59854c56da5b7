/*
 * Builds the text-search requests for artists, album artists, albums, tracks, filenames and
 * playlists. Each factory takes one LIKE pattern per search term, joins one condition per term
 * with AND so every term must match, and binds the patterns in the order the placeholders appear.
 * Patterns are bound exactly as given, so any % wildcards must already be part of them. Optional
 * ORDER BY and LIMIT clauses are added to the SQL text directly, and the resulting request carries
 * a handler only where one is set.
 */
package prirelor.gmmp.data.query;

import prirelor.gmmp.data.filter.AlbumArtistStatsQuery;
import prirelor.gmmp.data.filter.AlbumStatsQuery;
import prirelor.gmmp.data.filter.ArtistAlbumStatsQuery;
import prirelor.gmmp.data.filter.SongDetailsQuery;

public class SearchCursorRequest extends CursorRequest {
    /**
     * Matches track artists linked through artist_albums. The shared builder creates one
     * artists.artist LIKE condition per term.
     */
    public static SearchCursorRequest searchArtists(String[] selections, boolean sort, int limit) {
        String template = "SELECT DISTINCT artists.artist AS artist, artists.artist_id AS _id, artists.artist_id AS artist_id FROM artists INNER JOIN artist_albums ON artists.artist_id = artist_albums.artist_id WHERE %s";

        SearchCursorRequest cursorRequest = buildArtistSearch(template, selections, sort, limit);

        cursorRequest.setName("search.text.artist");
        cursorRequest.setHandler(new ArtistAlbumStatsQuery());

        return cursorRequest;
    }

    /**
     * Matches album artists through albumartist_albums, using the same builder and giving the id
     * the albumartist_id alias.
     */
    public static SearchCursorRequest searchAlbumArtists(String[] selections, boolean sort, int limit) {
        String template = "SELECT DISTINCT artists.artist AS artist, artists.artist_id AS _id, artists.artist_id AS albumartist_id FROM albumartist_albums INNER JOIN artists ON albumartist_albums.artist_id = artists.artist_id WHERE %s";

        SearchCursorRequest cursorRequest = buildArtistSearch(template, selections, sort, limit);

        cursorRequest.setName("search.text.albumartist");
        cursorRequest.setHandler(new AlbumArtistStatsQuery());

        return cursorRequest;
    }

    /**
     * Matches albums from two sources combined by UNION: album-artist albums, where each term may
     * hit artist or album, and track-artist albums, where each term must hit artist. The outer
     * GROUP BY _id collapses duplicates.
     */
    public static SearchCursorRequest searchAlbums(String[] selections, boolean sort, int limit) {
        SearchCursorRequest cursorRequest = new SearchCursorRequest();

        cursorRequest.setName("search.text.album");

        String condition1 = "artist LIKE ?";
        String condition2 = "(artist LIKE ? OR album LIKE ?)";

        // The loop starts at 1 because the first term's condition is already in the initial
        // strings.
        for (int i = 1; i < selections.length; i++) {
            condition1 = condition1 + " AND artist LIKE ?";
            condition2 = condition2 + " AND (artist LIKE ? OR album LIKE ?)";
        }

        // The album-artist branch comes first in the text, so its placeholders (two per term) are
        // bound before those of the track-artist branch (one per term).
        String query = String.format("SELECT album, artist, _id, album_art, album_year FROM (SELECT albums.album AS album,  CASE WHEN COUNT(DISTINCT albumartist_albums.artist_id) > 1 THEN 'Various' ELSE artists.artist END AS artist, albums.album_id AS _id, albums.album_art AS album_art, albums.album_year AS album_year FROM albumartist_albums INNER JOIN artists ON albumartist_albums.artist_id = artists.artist_id INNER JOIN albums ON albums.album_id = albumartist_albums.album_id WHERE %s GROUP BY _id UNION SELECT albums.album AS album, artists.artist AS artist, albums.album_id AS _id, albums.album_art AS album_art, albums.album_year AS album_year FROM artists INNER JOIN artist_albums ON artists.artist_id = artist_albums.artist_id INNER JOIN albums ON albums.album_id = artist_albums.album_id WHERE %s) AS temp_tbl GROUP BY _id", condition2, condition1);
        // Three slots per term. The first 2n slots hold each term twice for condition2, and the
        // last n slots hold the terms once for condition1. For example, terms [a, b] give [a, a,
        // b, b, a, b].
        String[] query_params = new String[selections.length * 3];
        int offset;

        for (int i = 0; i < selections.length; i++) {
            offset = i * 2;
            query_params[offset] = selections[i];
            query_params[offset + 1] = selections[i];
        }
        System.arraycopy(selections, 0, query_params, selections.length * 2, selections.length);

        if (sort)
            query = query + " ORDER BY album";

        if (limit > 0)
            query = query + " LIMIT " + limit;

        cursorRequest.setQuery(query, query_params);
        cursorRequest.setHandler(new AlbumStatsQuery());

        return cursorRequest;
    }

    /**
     * Each term must match artist, album or track name. Joining artist_tracks means the artist
     * test applies to track artists.
     */
    public static SearchCursorRequest searchTracks(String[] selections, boolean sort, int limit) {
        SearchCursorRequest cursorRequest = new SearchCursorRequest();

        cursorRequest.setName("search.text.track");

        String[] query_params = new String[selections.length * 3];
        int offset;

        String condition = "";

        for (int i = 0; i < selections.length; i++) {
            if (i != 0)
                condition = condition + " AND ";
            condition = condition + "(artist LIKE ? OR album LIKE ? OR track_name LIKE ?)";
        }

        String query = String.format("SELECT DISTINCT track_name, track_no, track_duration, track_year, tracks.song_id AS _id FROM tracks INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id INNER JOIN albums ON albums.album_id = tracks.album_id WHERE %s", condition);

        // Each term fills the three consecutive placeholders of its own parenthesised group, so
        // term i occupies slots 3i to 3i+2.
        for (int i = 0; i < selections.length; i++) {
            offset = i * 3;
            query_params[offset] = selections[i];
            query_params[offset + 1] = selections[i];
            query_params[offset + 2] = selections[i];
        }

        if (sort)
            query = query + " ORDER BY track_name";

        if (limit > 0)
            query = query + " LIMIT " + limit;

        cursorRequest.setQuery(query, query_params);
        cursorRequest.setHandler(new SongDetailsQuery());

        return cursorRequest;
    }

    /**
     * One track_uri LIKE condition per term, so the selections array itself already lines up with
     * the placeholders and is passed unchanged.
     */
    public static SearchCursorRequest searchFilenames(String[] selections, boolean sort, int limit) {
        SearchCursorRequest cursorRequest = new SearchCursorRequest();

        cursorRequest.setName("search.text.filename");

        String condition = "";

        for (int i = 0; i < selections.length; i++) {
            if (i != 0)
                condition = condition + " AND ";

            condition = condition + "track_uri LIKE ?";
        }

        String query = String.format("SELECT DISTINCT track_name, track_no, track_duration, track_year, tracks.song_id AS _id FROM tracks WHERE %s", condition);

        if (sort)
            query = query + " ORDER BY track_uri";

        if (limit > 0)
            query = query + " LIMIT " + limit;

        cursorRequest.setQuery(query, selections);
        cursorRequest.setHandler(new SongDetailsQuery());

        return cursorRequest;
    }

    /**
     * Matches playlist display names one term per condition, like searchFilenames. No handler is
     * set for this request.
     */
    public static SearchCursorRequest searchPlaylists(String[] selections, boolean sort, int limit) {
        SearchCursorRequest cursorRequest = new SearchCursorRequest();

        cursorRequest.setName("search.text.playlist");

        String condition = "";

        for (int i = 0; i < selections.length; i++) {
            if (i != 0)
                condition = condition + " AND ";

            condition = condition + "playlist_file_display_name LIKE ?";
        }

        String query = String.format("SELECT playlist_file_uri, playlist_file_display_name, playlist_file_id AS _id FROM playlist_file_table WHERE %s", condition);

        if (sort)
            query = query + " ORDER BY playlist_file_display_name";

        if (limit > 0)
            query = query + " LIMIT " + limit;

        cursorRequest.setQuery(query, selections);

        return cursorRequest;
    }

    /**
     * Substitutes an AND-joined chain of artists.artist LIKE conditions into the template's single
     * %s, one per term, and binds the selections unchanged. The callers set the name and the
     * handler.
     */
    private static SearchCursorRequest buildArtistSearch(String sql, String[] selections, boolean sort, int limit) {
        SearchCursorRequest cursorRequest = new SearchCursorRequest();

        String condition = "";

        for (int i = 0; i < selections.length; i++) {
            if (i != 0)
                condition = condition + " AND ";

            condition = condition + "artists.artist LIKE ?";
        }

        String query = String.format(sql, condition);

        if (sort)
            query = query + " ORDER BY artist";

        if (limit > 0)
            query = query + " LIMIT " + limit;

        cursorRequest.setQuery(query, selections);

        return cursorRequest;
    }

}
