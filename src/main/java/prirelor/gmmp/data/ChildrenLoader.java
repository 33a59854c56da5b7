/*
 * Fills one browse level for Android Auto on the task thread, after loadChildren has detached the
 * result. run maps the parent id to a library query, turns the rows into playable items through
 * AndroidAutoHelper's build methods and sends them back. The column list passed with each query
 * names the keys that the matching builder reads from each row.
 */
package prirelor.gmmp.data;

import android.support.v4.media.MediaBrowserServiceCompat;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.library.cursor.ColumnDefinition;
import prirelor.gmmp.data.query.AlbumCursorRequest;
import prirelor.gmmp.data.query.ArtistCursorRequest;
import prirelor.gmmp.data.query.GenreCursorRequest;
import prirelor.gmmp.data.query.PlaylistCursorRequest;
import prirelor.gmmp.data.query.TopCursorRequest;
import prirelor.gmmp.util.StoragePermissions;

import java.util.ArrayList;
import java.util.List;

final class ChildrenLoader implements Runnable {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////////////////////////////////////////

    final String mediaId;
    final MusicService service;
    /**
     * This is the detached result from loadChildren. It stays pending until run calls sendResult,
     * so run reaches that call on every branch.
     */
    final MediaBrowserServiceCompat.Result result;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ChildrenLoader(String mediaId, MusicService service, MediaBrowserServiceCompat.Result result) {
        this.mediaId = mediaId;
        this.service = service;
        this.result = result;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Runnable Implementation
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void run() {
        LibraryDatabase ld = DataManager.getInstance().getDatabase();
        // Starts empty so that an unknown parent id still sends an empty list. This completes the
        // detached result instead of leaving the request unanswered.
        List listItems = new ArrayList<>();

        if ("gmmp.library.browse.playlist".equals(mediaId)) {
            // Smart playlists come first. buildSmartItems returns a new ArrayList, so addAll can
            // append the playlist files after them.
            listItems = AndroidAutoHelper.buildSmartItems(StoragePermissions.getSmartPlaylists());

            listItems.addAll(AndroidAutoHelper.buildPlaylistItems(ld.queryItems(service, PlaylistCursorRequest.allPlaylists(),
                    new ColumnDefinition[]{new ColumnDefinition("playlist_file_uri", 6), new ColumnDefinition("playlist_file_display_name", 6)})));

        } else if ("gmmp.library.browse.top.artists".equals(mediaId)) {
            // Top artists and top albums are requested with the value 25. The columns "_id" and
            // "artist" are the keys buildArtistItems reads, so the two must change together.
            listItems = AndroidAutoHelper.buildArtistItems(ld.queryItems(service, TopCursorRequest.topArtists(25L),
                    new ColumnDefinition[]{new ColumnDefinition("_id", 3), new ColumnDefinition("artist", 6)}));

        } else if ("gmmp.library.browse.top.albums".equals(mediaId)) {
            listItems = AndroidAutoHelper.buildAlbumItems(ld.queryItems(service, TopCursorRequest.topAlbums(25L),
                    new ColumnDefinition[]{new ColumnDefinition("_id", 3), new ColumnDefinition("album", 6), new ColumnDefinition("artist", 6)}));

        } else if ("gmmp.library.browse.artists".equals(mediaId)) {
            // The artist, album and genre branches serve the browsable entries that loadChildren
            // lists only when library access is enabled. These ids are matched whole here. The
            // same strings followed by a colon are play commands handled by handleCommand.
            listItems = AndroidAutoHelper.buildArtistItems(ld.queryItems(service, ArtistCursorRequest.allArtists(service, false),
                    new ColumnDefinition[]{new ColumnDefinition("_id", 3), new ColumnDefinition("artist", 6)}));

        } else if ("gmmp.library.browse.albums".equals(mediaId)) {
            listItems = AndroidAutoHelper.buildAlbumItems(ld.queryItems(service, AlbumCursorRequest.allAlbums(service),
                    new ColumnDefinition[]{new ColumnDefinition("_id", 3), new ColumnDefinition("album", 6), new ColumnDefinition("artist", 6)}));

        } else if ("gmmp.library.browse.genres".equals(mediaId)) {
            listItems = AndroidAutoHelper.buildGenreItems(ld.queryItems(service, GenreCursorRequest.allGenres(service),
                    new ColumnDefinition[]{new ColumnDefinition("_id", 3), new ColumnDefinition("genre", 6)}));
        }

        result.sendResult(listItems);
    }
}
