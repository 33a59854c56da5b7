/*
 * Plays a playlist file on the task thread for ids with the playlists prefix. It posts events 200
 * and 201 with argument 0, lets PlaylistFactory build a Playlist for the file, loads it and passes
 * its tracks to the service.
 */
package prirelor.gmmp.data;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.playlist.Playlist;
import prirelor.gmmp.data.playlist.PlaylistFactory;
import prirelor.gmmp.util.PreferenceUtil;

import java.io.File;

final class PlaylistLoader implements Runnable {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////////////////////////////////////////

    final MusicService service;
    final String[] args;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////

    PlaylistLoader(MusicService service, String[] args) {
        this.service = service;
        this.args = args;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Runnable Implementation
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void run() {
        prirelor.gmmp.events.ObjectEvent.post(200, 0);
        prirelor.gmmp.events.ObjectEvent.post(201, 0);

        // The path is args[1], which is the text between the first colon of the id and any second
        // colon.
        Playlist playlist = PlaylistFactory.create(service, new File(args[1]));
        // When the factory returns null nothing is played, but the two events have already been
        // posted.
        if (playlist != null) {
            // load must run before getTracks is read. The encoding comes from the
            // "playlist_encoding" preference, which defaults to "UTF-8".
            playlist.load(PreferenceUtil.getString(service, "playlist_encoding", "UTF-8"));
            service.playTrackList(playlist.getTracks());
        }
    }
}
