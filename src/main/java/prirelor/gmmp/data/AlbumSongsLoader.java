/*
 * Plays every song of one library album on the task thread, in the order the database returns
 * them. handleCommand creates it for media ids that carry the albums prefix. run posts events 200
 * and 201 with argument 0, looks up the album's tracks and hands the list to the service.
 */
package prirelor.gmmp.data;

import android.content.Context;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.query.TrackQuery;

import java.util.ArrayList;

final class AlbumSongsLoader implements Runnable {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////////////////////////////////////////

    final MusicService service;
    final String[] args;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////

    AlbumSongsLoader(MusicService service, String[] args) {
        this.service = service;
        this.args = args;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Runnable Implementation
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void run() {
        Context context = service.getApplicationContext();

        prirelor.gmmp.events.ObjectEvent.post(200, 0);
        prirelor.gmmp.events.ObjectEvent.post(201, 0);

        LibraryDatabase ld = DataManager.getInstance().getDatabase();
        // args[1] is the segment after the first colon, parsed as the album id, so
        // "gmmp.library.browse.albums:42" queries album 42. A non-numeric segment throws
        // NumberFormatException here. Unlike the artist and genre loaders, this one never
        // shuffles.
        ArrayList listItems = ld.getSongs(context, TrackQuery.byAlbum(context, Long.valueOf(args[1]).longValue()));
        service.playTrackList(listItems);
    }
}
