/*
 * Plays all library songs by one artist in random order on the task thread. handleCommand creates
 * it for ids with the artists prefix, and the id in args[1] comes from buildArtistItems. run posts
 * events 200 and 201 with argument 0, queries the artist's tracks, shuffles them and passes them
 * to the service.
 */
package prirelor.gmmp.data;

import android.content.Context;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.query.TrackQuery;

import java.util.ArrayList;
import java.util.Collections;

final class ArtistSongsLoader implements Runnable {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////////////////////////////////////////

    final MusicService service;
    final String[] args;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ArtistSongsLoader(MusicService service, String[] args) {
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
        // args[1] is parsed as the artist id, so "gmmp.library.browse.artists:7" queries artist 7.
        // A non-numeric value throws NumberFormatException on the task thread after the two events
        // have been posted.
        ArrayList listItems = ld.getSongs(context, TrackQuery.byArtist(context, Long.valueOf(args[1]).longValue()));
        // Shuffling is skipped only when there are no songs. An empty list is still passed to
        // playTrackList.
        if (listItems.size() > 0) {
            // Each run produces a new random order, so selecting the same artist twice gives
            // different sequences.
            Collections.shuffle(listItems);
        }
        service.playTrackList(listItems);
    }
}
