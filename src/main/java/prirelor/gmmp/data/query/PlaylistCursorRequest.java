/*
 * Builds the request that lists all playlist files by URI and display name, ordered by name, with
 * no bind arguments and no handler.
 */
package prirelor.gmmp.data.query;

public class PlaylistCursorRequest extends CursorRequest {
    public static PlaylistCursorRequest allPlaylists() {
        PlaylistCursorRequest cursorRequest = new PlaylistCursorRequest();

        cursorRequest.setName("playlists.all");
        cursorRequest.setQuery("SELECT playlist_file_uri, playlist_file_display_name, playlist_file_id AS _id FROM playlist_file_table ORDER BY playlist_file_display_name", null);

        return cursorRequest;
    }

}
