/*
 * Plays the songs of one genre in random order on the task thread. handleCommand starts it for ids
 * with the genres prefix that buildGenreItems produced. run posts events 200 and 201 with argument
 * 0, queries the genre's tracks, shuffles them and hands them to the service.
 */
package prirelor.gmmp.data;

import android.content.Context;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.query.TrackQuery;

import java.util.ArrayList;
import java.util.Collections;

final class GenreSongsLoader implements Runnable {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////////////////////////////////////////

    final MusicService service;
    final String[] args;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////

    GenreSongsLoader(MusicService service, String[] args) {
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
        // The id "gmmp.library.browse.genres:5" leaves "5" in args[1], which is parsed as genre 5.
        // Non-numeric text throws NumberFormatException before anything plays, but after the two
        // events have been posted.
        ArrayList listItems = ld.getSongs(context, TrackQuery.byGenre(context, Long.valueOf(args[1]).longValue()));
        // An empty result is still handed to playTrackList, unshuffled.
        if (listItems.size() > 0) {
            // Each run produces a new random order.
            Collections.shuffle(listItems);
        }
        service.playTrackList(listItems);
    }
}
