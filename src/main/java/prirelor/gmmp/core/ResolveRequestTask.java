/*
 * Turns a search request into a track list and plays it, querying the music database in steps
 * until something matches. A known media type is tried first, each lookup with false and then
 * retried with true. If that finds nothing, or the type is the wildcard item type, the fields
 * present pick one targeted search. A fixed chain of lookups on the free query follows until one
 * returns tracks. Artist and genre results are shuffled before playTrackList. An empty result is
 * logged on the request, and any exception is caught and logged.
 */
package prirelor.gmmp.core;

import android.text.TextUtils;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.MusicDatabaseSource;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.VoiceSearchEvent;
import prirelor.gmmp.util.Logger;

import java.util.ArrayList;
import java.util.Collections;

class ResolveRequestTask implements Runnable {

    final MusicService service;
    final VoiceSearchEvent request;

    ResolveRequestTask(MusicService service, VoiceSearchEvent request) {
        this.service = service;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            // If the database is not a MusicDatabaseSource, the resulting exception is caught and
            // logged at the end.
            MusicDatabaseSource database = (MusicDatabaseSource) DataManager.getInstance().getDatabase();
            ArrayList tracks = null;
            boolean shuffle = false;

            Logger.info("MusicService", request.toString());

            // String.valueOf turns a null type into the string "null", which reaches default
            // instead of throwing in the switch.
            switch (String.valueOf(request.getType())) {
                case "any": {
                    // Type "any" only posts code 500 and returns before any lookup.
                    ObjectEvent.post(500);
                    return;
                }
                case "vnd.android.cursor.item/artist":
                    // Play artist

                    tracks = database.getTracksByArtistName(service,
                            request.getArtist(), false);
                    // Each typed case retries with true only when the false call found nothing.
                    if (tracks.size() == 0) {
                        tracks = database.getTracksByArtistName(
                                service, request.getArtist(), true);
                    }
                    shuffle = true;
                    break;
                case "vnd.android.cursor.item/album":
                    // Play album
                    tracks = database.getTracksByAlbumName(service,
                            request.getArtist(), request.getAlbum(), false);
                    if (tracks.size() == 0) {
                        tracks = database.getTracksByAlbumName(
                                service, request.getArtist(), request
                                        .getAlbum(), true);
                    }
                    shuffle = false;
                    break;
                case "vnd.android.cursor.item/audio":

                    tracks = database.getTracksByPath(service,
                            request.getArtist(), request.getTitle(), false);

                    // Audio gets three tries: artist and title with false; then title alone with
                    // true, only if an artist was given; then artist and title with true.
                    if (tracks.size() == 0) {
                        if (request.getArtist() != null) {
                            tracks = database.getTracksByPath(
                                    service, null, request.getTitle(), true);
                        }
                    }
                    if (tracks.size() == 0) {
                        tracks = database.getTracksByPath(
                                service, request.getArtist(), request
                                        .getTitle(), true);
                    }
                    break;
                case "vnd.android.cursor.item/genre":
                    tracks = database.getTracksByGenreName(service,
                            request.getGenre(), false);
                    if (tracks.size() == 0) {
                        tracks = database.getTracksByGenreName(
                                service, request.getGenre(), true);
                    }
                    shuffle = true;
                    break;
                default:
                    break;
            }
            // Unknown types leave tracks null and always reach this fallback, as do the wildcard
            // type and any empty typed result. shuffle keeps its typed value, so fallback hits
            // after an empty artist or genre lookup are still shuffled.
            if (TextUtils.equals(request.getType(), "vnd.android.cursor.item/*")
                    || tracks == null || tracks.size() == 0) {

                boolean queryArtist = !TextUtils.isEmpty(request.getArtist());
                boolean queryAlbum = !TextUtils.isEmpty(request.getAlbum());
                boolean queryName = !TextUtils.isEmpty(request.getTitle());
                boolean queryGenre = !TextUtils.isEmpty(request.getGenre());

                // granular search on most relevant items
                if (queryArtist && queryName) {
                    // Search in album names for name and artist
                    tracks = database.getTracksByAlbumName(service,
                            request.getArtist(), request.getTitle(), true);
                    // Artist plus title is tried first as an album name, then as a path.
                    if (tracks.size() == 0) {
                        tracks = database.getTracksByPath(service,
                                request.getArtist(), request.getTitle(), true);
                    }
                } else if (queryAlbum) {
                    tracks = database.getTracksByAlbumName(service,
                            request.getArtist(), request.getAlbum(), true);
                } else if (queryArtist) {
                    // Search on artist names for artist
                    tracks = database.getTracksByArtistName(service,
                            request.getArtist(), true);
                } else if (queryGenre) {
                    tracks = database.getTracksByGenreName(service,
                            request.getGenre(), true);
                }

                // With no field set, no targeted search runs, so null becomes an empty list before
                // the query chain.
                if (tracks == null) {
                    tracks = new ArrayList<>();
                }

                // Each later lookup runs only while the list is still empty, so the first
                // non-empty result wins. For example, a query that matches only a genre passes the
                // path and artist lookups with false and stops at the genre lookup.
                if (tracks.size() == 0) {
                    tracks = database.getTracksByPath(service, null,
                            request.getQuery(), false);
                }
                if (tracks.size() == 0) {
                    tracks = database.getTracksByArtistName(service,
                            request.getQuery(), false);
                }
                if (tracks.size() == 0) {
                    tracks = database.getTracksByGenreName(service,
                            request.getQuery(), false);
                }
                if (tracks.size() == 0) {
                    tracks = database.getTracksByPath(service, null,
                            request.getQuery(), true);
                }
                if (tracks.size() == 0) {
                    tracks = database.getTracksByArtistName(service,
                            request.getQuery(), true);
                }
                if (tracks.size() == 0) {
                    // This step uses "%" as the artist and the request's album, not the free
                    // query.
                    tracks = database.getTracksByAlbumName(service, "%",
                            request.getAlbum(), true);
                }
                if (tracks.size() == 0) {
                    tracks = database.getTracksByGenreName(service,
                            request.getQuery(), true);
                }
            }
            if (tracks.size() > 0) {
                if (shuffle) {
                    // The list is shuffled in place before it is handed to playTrackList.
                    Collections.shuffle(tracks);
                }

                service.playTrackList(tracks);
            } else {
                request.logNoMatch();
            }
        } catch (Exception e) {
            Logger.logException("MusicService", e);
        }
    }

}
