/*
 * Holds one ViewBinder of each row kind in static final fields, created once when the class loads.
 * Every list of a kind binds its rows through the same instance, so any state a binder keeps is
 * shared across those lists.
 */
package prirelor.gmmp.binder;

import prirelor.gmmp.rows.AlbumTrackBinder;
import prirelor.gmmp.rows.ArtistAlbumTrackBinder;
import prirelor.gmmp.rows.TrackDurationBinder;
import prirelor.gmmp.rows.TrackListBinder;
import prirelor.gmmp.rows.TrackNumberBinder;
import prirelor.gmmp.rows.ViewBinder;

/**
 * The binders the library lists share, one per list: genre counts (artists, albums, tracks),
 * artist counts (albums, tracks), album stats (tracks, duration), album songs ("3. Title") and
 * the all-songs list.
 */
public final class ViewBinders {
    public static final ViewBinder GENRE = new ArtistAlbumTrackBinder();
    public static final ViewBinder ARTIST = new AlbumTrackBinder();
    public static final ViewBinder ALBUM = new TrackDurationBinder();
    public static final ViewBinder ALBUM_SONGS = new TrackNumberBinder();
    public static final ViewBinder TRACK_LIST = new TrackListBinder();
}
