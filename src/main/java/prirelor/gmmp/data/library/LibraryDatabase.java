/*
 * Declares the library store's operations: raw SQL, entity counts, and cursors over tracks,
 * albums, artists and genres. It also covers selection and next or previous album navigation, play
 * count and rating, and list queries wrapped in CursorHolder. The filter query classes obtain it
 * from DataManager and call only rawQuery.
 */
package prirelor.gmmp.data.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import prirelor.gmmp.data.library.cursor.ColumnDefinition;
import prirelor.gmmp.data.cursor.CursorHolder;
import prirelor.gmmp.data.query.CursorRequest;
import prirelor.gmmp.data.query.TrackQuery;
import prirelor.gmmp.data.track.TrackItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface LibraryDatabase {
    /**
     * Takes SQL with ? placeholders and string arguments in placeholder order, as the stats
     * queries build them.
     */
    Cursor rawQuery(String sql, String[] selectionArgs);

    Uri getLibraryTrackUri(File file);

    void setLastSelectedAlbum(int albumId);

    long countAlbumArtists();

    long countGenres();

    long countTracks();

    long countAlbums();

    long countArtists();

    ArrayList getSongs(Context context, TrackQuery track);

    /**
     * Columns are given as ColumnDefinition name and type pairs, the same form CursorMapper uses
     * to read rows into CursorRow values.
     */
    List queryItems(Context context, CursorRequest request,
                          ColumnDefinition[] columns);

    ArrayList getNextAlbumTracks(Context context, long albumId);

    Cursor queryArtists(Context context, long genreId, String[] cursorProfile);

    ArrayList getArtistIds(Context context, long albumId);

    Cursor queryTracksWithFlag(Context context, TrackItem select,
                                        String[] songsQueryProfile, boolean strict);

    String getAlbumTrackPath(Context context, long albumId);

    Cursor queryTracks(Context context, TrackItem select,
                             String[] songsQueryProfile);

    Cursor queryTracksByGenre(Context context, long genreId,
                                String[] songsQueryProfile);

    Cursor queryAllTracks();

    ArrayList getAllPlaylists(Context context);

    Cursor queryAlbumTracks(Context context, long albumId,
                                       String[] songsQueryProfile);

    void refresh();

    Cursor queryAlbumsWithoutArt(Context context);

    Cursor queryArtistSongs(Context context, long artistId, String[] songsQueryProfile);

    Cursor queryAlbums(Context context, long artistId, String[] albumsQueryProfile);

    void open(Context context);

    TrackItem getSelection(Context context);

    ArrayList getPreviousAlbumTracks(Context context, long albumId);


    int getPlayCount(long songId);

    float getRating(long songId);

    ArrayList getNextArtistAlbumTracks(Context context, long albumId);

    ArrayList getPreviousArtistAlbumTracks(Context context, long albumId);

    String queryString(Context context, String table, String column,
                        String idColumn, long id);

    long queryLong(Context context, String table, String column,
                       String idColumn, long id);

    TrackItem getSelectionById(Context context, long albumId);

    String normalizeName(String albumartist);

    /**
     * Returns a CursorHolder, the type whose name LibraryAdapterFactory.createAdapter switches on
     * to choose an adapter.
     */
    CursorHolder getListQuery(Context context, CursorRequest query);

    long getSongIdByPath(String path);

    TrackItem getRandomTrack(Context context);

    ArrayList getRandomAlbumTracks(Context context);
}
