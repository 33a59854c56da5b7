/*
 * Plays a smart playlist on the task thread for ids with the smart prefix built by
 * buildSmartItems. It posts events 200 and 201 with argument 0, asks the database for the songs
 * the playlist selects and hands them to the service in the order returned.
 */
package prirelor.gmmp.data;

import android.content.Context;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.query.SmartPlaylistCursorRequest;

import java.util.ArrayList;

final class SmartBrowseLoader implements Runnable {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////////////////////////////////////////

    final Context context;
    final String[] args;
    final MusicService service;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////

    SmartBrowseLoader(Context context, String[] args, MusicService service) {
        // handleCommand passes the service's application context here, and the query uses this
        // context rather than the service.
        this.context = context;
        this.args = args;
        this.service = service;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Runnable Implementation
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void run() {
        prirelor.gmmp.events.ObjectEvent.post(200, 0);
        prirelor.gmmp.events.ObjectEvent.post(201, 0);

        LibraryDatabase ld = DataManager.getInstance().getDatabase();
        // args[1] is the playlist file's absolute path taken from the media id. There is no
        // shuffle and no empty check, so an empty result is passed on to playTrackList as is.
        ArrayList cursor = ld.getSongs(context, SmartPlaylistCursorRequest.smartPlaylist(context, args[1]));
        service.playTrackList(cursor);
    }
}
