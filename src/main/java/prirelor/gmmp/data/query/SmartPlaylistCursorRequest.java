/*
 * Builds the request for a smart playlist whose SQL and bind arguments are both produced by a
 * SmartPlaylistFile. One overload loads that file from a path and delegates to the other, which
 * names the request and attaches a SongDetailsQuery handler. The query text comes from buildQuery,
 * while getSelectionArgs takes the context to produce the matching arguments.
 */
package prirelor.gmmp.data.query;

import android.content.Context;

import prirelor.gmmp.data.filter.SongDetailsQuery;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;

import java.io.File;

public class SmartPlaylistCursorRequest extends TrackQuery {

    /**
     * The file is loaded before delegation so that the second overload always receives a populated
     * SmartPlaylistFile.
     */
    public static SmartPlaylistCursorRequest smartPlaylist(Context context, String playlistPath) {
        SmartPlaylistFile smartPlaylistFile = new SmartPlaylistFile();

        smartPlaylistFile.load(new File(playlistPath));

        return smartPlaylist(context, smartPlaylistFile);
    }

    public static SmartPlaylistCursorRequest smartPlaylist(Context context, SmartPlaylistFile smartPlaylistFile) {
        SmartPlaylistCursorRequest cursorRequest = new SmartPlaylistCursorRequest();

        cursorRequest.setName("playlist.smart");
        // The query and its arguments come from the same file object, so their placeholders and
        // values stay in step.
        cursorRequest.setQuery(smartPlaylistFile.buildQuery(), smartPlaylistFile.getSelectionArgs(context));
        cursorRequest.setHandler(new SongDetailsQuery());

        return cursorRequest;
    }

}
