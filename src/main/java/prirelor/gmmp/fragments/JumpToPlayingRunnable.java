/*
 * Resolves the playing track to a library id for the chosen jump type and posts a BundleEvent
 * carrying that id for navigation. Each query case reads one id column from the first row, closes
 * the cursor and posts only when an id was found. The album-artist case needs two lookups, from
 * track to album and then from album to album artist. Any path that posts nothing ends in a single
 * error log.
 */
package prirelor.gmmp.fragments;

import android.database.Cursor;
import android.os.Bundle;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.BundleEvent;
import prirelor.gmmp.util.Logger;

class JumpToPlayingRunnable implements Runnable {
    final int jumpType;
    final TrackItem item;
    final LibraryDatabase query;
    final NowPlayingFragment fragment;

    JumpToPlayingRunnable(NowPlayingFragment nowPlayingFragment, int i, LibraryDatabase libraryDatabase, TrackItem trackItem) {
        this.fragment = nowPlayingFragment;
        this.jumpType = i;
        this.query = libraryDatabase;
        this.item = trackItem;
    }

    @Override // java.lang.Runnable
    public void run() {
        // -1 stays the no-match value in every case, so a missing row, a null cursor or an unknown
        // jump type all fall through to the failure log.
        long id = -1;
        boolean jumped = false;
        // 0: artist, 1: album artist, 2: album, 3: genre, 4: track
        switch (this.jumpType) {
            case 0: {
                Cursor cursor = this.query.queryTracksWithFlag(this.fragment.getActivity(), this.item, new String[]{"artist_id"}, true);
                if (cursor != null) {
                    long artistId = -1;
                    if (cursor.moveToFirst()) {
                        // The column is found through normalizeName rather than the raw name, and
                        // only the first row is read; with an empty cursor the id stays -1.
                        artistId = cursor.getLong(cursor.getColumnIndex(this.query.normalizeName("artist_id")));
                    }
                    cursor.close();
                    id = artistId;
                }
                if (id != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("artist_id", id);
                    BundleEvent.post(1, bundle);
                    jumped = true;
                }
                break;
            }
            case 1: {
                long albumId = -1;
                // First finds the track's album id; the album artist is then taken from that
                // album's tracks.
                Cursor cursor = this.query.queryTracksWithFlag(this.fragment.getActivity(), this.item, new String[]{"album_id"}, false);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        albumId = cursor.getLong(cursor.getColumnIndex(this.query.normalizeName("album_id")));
                    }
                    cursor.close();
                }
                Cursor albumCursor;
                // The second query runs only when an album id was found; if it returns null, id
                // stays -1 and nothing is posted. Example: album 42 whose first track has album
                // artist 7 posts albumartist_id 7.
                if (albumId != -1 && (albumCursor = this.query.queryAlbumTracks(this.fragment.getActivity().getApplicationContext(), albumId, new String[]{"albumartist_id"})) != null) {
                    long albumArtistId = -1;
                    if (albumCursor.moveToFirst()) {
                        albumArtistId = albumCursor.getLong(albumCursor.getColumnIndex("albumartist_id"));
                    }
                    albumCursor.close();
                    id = albumArtistId;
                }
                if (id != -1) {
                    Bundle bundle = new Bundle();
                    // Posted with the same event code as the artist case, so only the bundle key
                    // tells an album-artist id apart from an artist id.
                    bundle.putLong("albumartist_id", id);
                    BundleEvent.post(1, bundle);
                    jumped = true;
                }
                break;
            }
            case 2: {
                Cursor cursor = this.query.queryTracksWithFlag(this.fragment.getActivity(), this.item, new String[]{"album_id"}, false);
                if (cursor != null) {
                    long albumId = -1;
                    if (cursor.moveToFirst()) {
                        albumId = cursor.getLong(cursor.getColumnIndex(this.query.normalizeName("album_id")));
                    }
                    cursor.close();
                    id = albumId;
                }
                if (id != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("album_id", id);
                    BundleEvent.post(2, bundle);
                    jumped = true;
                }
                break;
            }
            case 3: {
                Cursor cursor = this.query.queryTracksWithFlag(this.fragment.getActivity(), this.item, new String[]{"genre_id"}, false);
                if (cursor != null) {
                    long genreId = -1;
                    if (cursor.moveToFirst()) {
                        genreId = cursor.getLong(cursor.getColumnIndex(this.query.normalizeName("genre_id")));
                    }
                    cursor.close();
                    id = genreId;
                }
                if (id != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("genre_id", id);
                    BundleEvent.post(3, bundle);
                    jumped = true;
                }
                break;
            }
            case 4: {
                String uri = this.item.toString();
                // The track case needs no query: the item's string form is posted as the track URI
                // unless it is empty.
                if (!"".equals(uri)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("track_uri", uri);
                    BundleEvent.post(4, bundle);
                    jumped = true;
                }
                break;
            }
            default:
                break;
        }
        // Logging is the only failure handling: no event is posted and the user is not told.
        if (!jumped) {
            Logger.e("NowPlayingFragment", "Jump to Playing failed");
        }
    }
}
