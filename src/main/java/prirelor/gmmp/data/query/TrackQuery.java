/*
 * Builds named, parameterised SQL SELECT statements over the tracks table; each static factory
 * returns a fresh TrackQuery configured through setName, setQuery and usually setHandler. Every
 * factory except byTrackId asks getSortOrder for a sort expression, grows the FROM clause and
 * column list with joins to artists, albumartist_albums or albums, and splices the sort text into
 * ORDER BY. Ids are never concatenated into the SQL: they are passed as string arguments whose
 * array order must match the order of the ? placeholders. Library-wide and artist or genre lists
 * attach a SongDetailsQuery handler, album-scoped lists a SongArtistsQuery, and byTrackId none.
 */
package prirelor.gmmp.data.query;

import android.content.Context;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.filter.SongArtistsQuery;
import prirelor.gmmp.data.filter.SongDetailsQuery;

/**
 * Instances are configured only by the static factories below; the constructor leaves every
 * setting to them.
 */
public class TrackQuery extends CursorRequest
{
    public TrackQuery()
    {
    }

    /**
     * Lists the whole library with no WHERE clause, so setQuery receives null instead of an
     * argument array.
     */
    public static TrackQuery allTracks(Context context)
    {
        TrackQuery query = new TrackQuery();
        query.setName("track.all");

        // getSortOrder is given the sort_order_by_all_songs array, the preference key
        // lib_song_all_sort2 and the default "6"; the text it returns goes verbatim into ORDER BY
        // and is also scanned below for the column names it mentions.
        String sortQuery = getSortOrder(context, R.array.sort_order_by_all_songs, "lib_song_all_sort2", "6");

        String trackField = "track_name, track_uri, track_duration, track_year, track_no, tracks.song_id AS _id";
        String trackTable = "tracks";

        // joins and columns are only added when the sort order needs them
        if (sortQuery.contains("artist"))
        {
            // Joining artist_tracks and then artists exposes the artist column for sorting; a song
            // credited to several artists yields one row per artist, and DISTINCT only merges rows
            // that are identical across every selected column.
            trackTable += " INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id";
            trackField += ", artists.artist AS artist";
        }

        // contains is a plain substring test, so any sort text that mentions album anywhere, even
        // inside a longer identifier, adds this join.
        if (sortQuery.contains("album"))
        {
            trackTable += " INNER JOIN albums ON albums.album_id = tracks.album_id";
            trackField += ", albums.album AS album";
        }

        if (sortQuery.contains("track_no"))
        {
            trackField += ", track_no";
        }

        // Example: if the sort text were "artist, track_name", the result is SELECT DISTINCT
        // track_name, ..., artists.artist AS artist FROM tracks INNER JOIN artist_tracks ... INNER
        // JOIN artists ... ORDER BY artist, track_name.
        String queryString = String.format("SELECT DISTINCT %s FROM %s ORDER BY %s",
                trackField,
                trackTable,
                sortQuery);

        query.setQuery(queryString, null);
        query.setHandler(new SongDetailsQuery());

        return query;
    }

    /**
     * Built the same way as allTracks but restricted by genre_id with one bound argument; its sort
     * comes from the lib_genre_all_sort2 key with the default "12".
     */
    public static TrackQuery byGenre(Context context, long genreId)
    {
        TrackQuery query = new TrackQuery();
        query.setName("track.by_genre");

        String sortQuery = getSortOrder(context, R.array.sort_order_by_all_songs, "lib_genre_all_sort2", "12");

        String trackField = "track_name, track_no, track_uri, track_duration, track_year, tracks.song_id AS _id";
        String trackTable = "tracks";

        if (sortQuery.contains("artist"))
        {
            trackTable += " INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id";
            trackField += ", artists.artist AS artist";
        }

        if (sortQuery.contains("album"))
        {
            trackTable += " INNER JOIN albums ON albums.album_id = tracks.album_id";
            trackField += ", albums.album AS album";
        }

        String queryString = String.format("SELECT DISTINCT %s FROM %s WHERE genre_id=? ORDER BY %s",
                trackField,
                trackTable,
                sortQuery);

        // The arguments array is String[], so the long id is converted with String.valueOf; for
        // example, genreId 42 is bound as "42".
        query.setQuery(queryString, new String[]{String.valueOf(genreId)});
        query.setHandler(new SongDetailsQuery());

        return query;
    }

    /**
     * The artist join is fixed here because the WHERE clause filters on artists.artist_id, so
     * sorting by artist only needs the column added, not the join.
     */
    public static TrackQuery byArtist(Context context, long artistId)
    {
        TrackQuery query = new TrackQuery();
        query.setName("track.by_artist");

        String sortQuery = getSortOrder(context, R.array.sort_order_by_all_songs, "lib_artist_all_sort2", "12");

        String trackField = "track_name, track_no, track_uri, track_duration, track_year, tracks.song_id AS _id";
        String trackTable = "tracks INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id";

        if (sortQuery.contains("artist"))
        {
            trackField += ", artists.artist AS artist";
        }

        if (sortQuery.contains("album"))
        {
            trackTable += " INNER JOIN albums ON albums.album_id = tracks.album_id";
            trackField += ", albums.album AS album";
        }

        String queryString = String.format("SELECT DISTINCT %s FROM %s WHERE artists.artist_id=? ORDER BY %s",
                trackField,
                trackTable,
                sortQuery);

        query.setQuery(queryString, new String[]{String.valueOf(artistId)});
        query.setHandler(new SongDetailsQuery());

        return query;
    }

    public static TrackQuery byAlbumArtist(Context context, long artistId)
    {
        TrackQuery query = new TrackQuery();
        query.setName("track.by_albumartist");

        // The lib_artist_all_sort2 preference is shared by all four artist-scoped lists (byArtist,
        // byAlbumArtist, byGenreAndArtist, byGenreAndAlbumArtist), so changing that sort affects
        // each of them.
        String sortQuery = getSortOrder(context, R.array.sort_order_by_all_songs, "lib_artist_all_sort2", "12");

        String trackField = "track_name, track_no, track_uri, track_duration, track_year, tracks.song_id AS _id";
        // A track reaches the artist through its album's albumartist_albums row rather than
        // through artist_tracks, so it is listed when its album is credited to artistId.
        String trackTable = "tracks INNER JOIN albumartist_albums ON albumartist_albums.album_id = tracks.album_id";

        // artists is joined only when sorting by artist, since the filter already uses
        // albumartist_albums.artist_id and needs no artists row.
        if (sortQuery.contains("artist"))
        {
            trackTable += " INNER JOIN artists ON albumartist_albums.artist_id = artists.artist_id";
            trackField += ", artists.artist AS artist";
        }

        if (sortQuery.contains("album"))
        {
            trackTable += " INNER JOIN albums ON albums.album_id = tracks.album_id";
            trackField += ", albums.album AS album";
        }

        String queryString = String.format("SELECT DISTINCT %s FROM %s WHERE albumartist_albums.artist_id=? ORDER BY %s",
                trackField,
                trackTable,
                sortQuery);

        query.setQuery(queryString, new String[]{String.valueOf(artistId)});
        query.setHandler(new SongDetailsQuery());

        return query;
    }

    /**
     * Album listings use the separate sort_order_by_song array and the lib_song_sort2 key with the
     * default "0"; the FROM clause stays plain tracks, so the sort adds no join or column.
     */
    public static TrackQuery byAlbum(Context context, long albumId)
    {
        TrackQuery query = new TrackQuery();
        query.setName("track.by_album");

        String trackField = "track_name, track_uri, track_no, track_duration, track_year, tracks.song_id AS _id";
        String trackTable = "tracks";

        String sortQuery = getSortOrder(context, R.array.sort_order_by_song, "lib_song_sort2", "0");

        String queryString = String.format("SELECT DISTINCT %s FROM %s WHERE tracks.album_id=? ORDER BY %s", trackField,
                trackTable,
                sortQuery);

        query.setQuery(queryString, new String[]{String.valueOf(albumId)});
        query.setHandler(new SongArtistsQuery());

        return query;
    }

    /**
     * The SQL names the album before the artist, so the argument array starts with albumId even
     * though the method takes artistId first.
     */
    public static TrackQuery byArtistAndAlbum(Context context, long artistId, long albumId)
    {
        TrackQuery query = new TrackQuery();
        query.setName("track.by_artist_and_album");

        String trackField = "track_name, track_uri, track_no, track_duration, track_year, tracks.song_id AS _id";
        String trackTable = "tracks INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id";

        String sortQuery = getSortOrder(context, R.array.sort_order_by_song, "lib_song_sort2", "0");

        String queryString = String.format("SELECT DISTINCT %s FROM %s WHERE tracks.album_id=? AND artists.artist_id=? ORDER BY %s", trackField,
                trackTable,
                sortQuery);

        query.setQuery(queryString, new String[]{String.valueOf(albumId), String.valueOf(artistId)});
        query.setHandler(new SongArtistsQuery());

        return query;
    }

    public static TrackQuery byGenreArtistAndAlbum(Context context, long genreId, long artistId, long albumId)
    {
        TrackQuery query = new TrackQuery();
        query.setName("track.by_genre_artist_and_album");

        String trackField = "track_name, track_no, track_uri, track_duration, track_year, tracks.song_id AS _id";
        // All four inner joins are always applied regardless of the sort order.
        String trackTable = "tracks INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id " +
                "INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id " +
                "INNER JOIN artist_albums ON artists.artist_id = artist_albums.artist_id " +
                "INNER JOIN albums ON albums.album_id = artist_albums.album_id";

        String sortQuery = getSortOrder(context, R.array.sort_order_by_song, "lib_song_sort2", "0");

        String queryString = String.format("SELECT DISTINCT %s FROM %s WHERE tracks.album_id=? AND artists.artist_id=? AND tracks.genre_id=? ORDER BY %s", trackField,
                trackTable,
                sortQuery);

        // Arguments are bound album, artist, genre to match the placeholder order, which is the
        // reverse of the parameter order.
        query.setQuery(queryString, new String[]{String.valueOf(albumId), String.valueOf(artistId), String.valueOf(genreId)});
        query.setHandler(new SongArtistsQuery());

        return query;
    }

    public static TrackQuery byGenreAndAlbum(Context context, long genreId, long albumId)
    {
        TrackQuery query = new TrackQuery();
        query.setName("track.by_genre_and_album");

        String trackField = "track_name, track_no, track_uri, track_duration, track_year, tracks.song_id AS _id";
        // No join is needed, because album_id and genre_id are both columns of tracks; album is
        // bound first, then genre.
        String trackTable = "tracks";

        String sortQuery = getSortOrder(context, R.array.sort_order_by_song, "lib_song_sort2", "0");

        String queryString = String.format("SELECT DISTINCT %s FROM %s WHERE tracks.album_id=? AND tracks.genre_id=? ORDER BY %s", trackField,
                trackTable,
                sortQuery);

        query.setQuery(queryString, new String[]{String.valueOf(albumId), String.valueOf(genreId)});
        query.setHandler(new SongArtistsQuery());

        return query;
    }

    /**
     * Works like byArtist with an extra filter on tracks.genre_id; arguments go artist first, then
     * genre, matching the placeholders.
     */
    public static TrackQuery byGenreAndArtist(Context context, long genreId, long artistId)
    {
        TrackQuery query = new TrackQuery();
        query.setName("track.by_genre_and_artist");

        String sortQuery = getSortOrder(context, R.array.sort_order_by_all_songs, "lib_artist_all_sort2", "12");

        String trackField = "track_name, track_no, track_uri, track_duration, track_year, tracks.song_id AS _id";
        String trackTable = "tracks INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id";

        if (sortQuery.contains("artist"))
        {
            trackField += ", artists.artist AS artist";
        }

        if (sortQuery.contains("album"))
        {
            trackTable += " INNER JOIN albums ON albums.album_id = tracks.album_id";
            trackField += ", albums.album AS album";
        }

        String queryString = String.format("SELECT DISTINCT %s FROM %s WHERE artists.artist_id=? AND tracks.genre_id=? ORDER BY %s",
                trackField,
                trackTable,
                sortQuery);

        query.setQuery(queryString, new String[]{String.valueOf(artistId), String.valueOf(genreId)});
        query.setHandler(new SongDetailsQuery());

        return query;
    }

    /**
     * Works like byAlbumArtist with an extra filter on tracks.genre_id; arguments go artist first,
     * then genre.
     */
    public static TrackQuery byGenreAndAlbumArtist(Context context, long genreId, long artistId)
    {
        TrackQuery query = new TrackQuery();
        query.setName("track.by_genre_and_albumartist");

        String sortQuery = getSortOrder(context, R.array.sort_order_by_all_songs, "lib_artist_all_sort2", "12");

        String trackField = "track_name, track_no, track_uri, track_duration, track_year, tracks.song_id AS _id";
        String trackTable = "tracks INNER JOIN albumartist_albums ON albumartist_albums.album_id = tracks.album_id";

        if (sortQuery.contains("artist"))
        {
            trackTable += " INNER JOIN artists ON albumartist_albums.artist_id = artists.artist_id";
            trackField += ", artists.artist AS artist";
        }

        if (sortQuery.contains("album"))
        {
            trackTable += " INNER JOIN albums ON albums.album_id = tracks.album_id";
            trackField += ", albums.album AS album";
        }

        String queryString = String.format("SELECT DISTINCT %s FROM %s WHERE albumartist_albums.artist_id=? AND tracks.genre_id=? ORDER BY %s",
                trackField,
                trackTable,
                sortQuery);

        query.setQuery(queryString, new String[]{String.valueOf(artistId), String.valueOf(genreId)});
        query.setHandler(new SongDetailsQuery());

        return query;
    }

    /**
     * Looks up one song id with no ORDER BY and no sort preference, and sets no handler on the
     * query.
     */
    public static TrackQuery byTrackId(Context context, long trackId)
    {
        TrackQuery query = new TrackQuery();
        query.setName("track.by_trackid");

        String trackField = "track_name, track_no, track_uri, track_duration, track_year, track_uri, tracks.song_id AS _id";
        String trackTable = "tracks";

        String queryString = String.format("SELECT DISTINCT %s FROM %s WHERE tracks.song_id=?",
                trackField,
                trackTable);

        query.setQuery(queryString, new String[]{String.valueOf(trackId)});

        return query;
    }
}
