/*
 * Chooses and configures a MultiCursorAdapter for a library list from the name of the CursorHolder
 * it is given. createAdapter maps each list name to one of four builders: genre, artist, album or
 * track. Each builder reads a show-stats preference, which defaults to true, to choose between a
 * detailed layout and a plainer one. Extra columns are attached through setSectionBinding together
 * with the holder's owner. Every adapter a builder returns gets a pool size of 10 and a priority
 * of 2.
 */
package prirelor.gmmp.data.library;

import android.content.Context;

import prirelor.gmmp.adapters.MultiCursorAdapter;
import prirelor.gmmp.rows.AlbumArtBinder;
import prirelor.gmmp.binder.ViewBinders;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.cursor.CursorHolder;
import prirelor.gmmp.util.PreferenceUtil;

public class LibraryAdapterFactory {

    public static MultiCursorAdapter createAdapter(Context context, CursorHolder cursor) {

        // Unknown names return null, so callers must handle a missing adapter, and a new list name
        // needs a case here. Search results reuse the adapter of the entity they return; for
        // example, "search.text.album" gets the album adapter.
        switch (cursor.getName()) {
            // GENRE
            case "genre.all":
                return createGenreAdapter(context, cursor);
            // ARTIST
            case "artist.all":
            case "artist.by_genre":
            case "search.text.artist":
            case "search.text.albumartist":
                return createArtistAdapter(context, cursor);
            // ALBUM
            case "album.all":
            case "album.by_albumartist":
            case "album.by_genre":
            case "album.by_genre_and_albumartist":
            case "album.by_genre_and_artist":
            case "album.by_artist":
            case "search.text.album":
                return createAlbumAdapter(context, cursor);
            // TRACK
            case "track.all":
            case "track.by_artist":
            case "track.by_albumartist":
            case "track.by_genre":
            case "track.by_genre_and_artist":
            case "track.by_genre_and_albumartist":
            case "search.text.filename":
            case "search.text.track":
            case "playlist.smart":
                // Lists that can span several albums pass true so that each row also shows its
                // album; "track.all" gets the all-tracks layout with artist and album.
                return createTrackAdapter(context, cursor, true);
            case "track.by_album":
            case "track.by_artist_and_album":
            case "track.by_genre_artist_and_album":
            case "track.by_genre_albumartist_and_album":
            case "track.by_genre_and_album":
                // Lists already scoped to a single album pass false; "track.by_album" gets the
                // album-song layout, which binds the artist but has no album column.
                return createTrackAdapter(context, cursor, false);
            default:
                return null;
        }
    }

    private static MultiCursorAdapter createGenreAdapter(Context context, CursorHolder cursor) {
        MultiCursorAdapter mca;

        // The stats columns artist_count, album_count and track_count match the aliases
        // GenreStatsQuery returns. They go through setSectionBinding with the holder's owner
        // rather than into the main column list, which holds only the genre name.
        if (PreferenceUtil.getBoolean(context, "lib_genre_show_stats", true)) {
            mca = new MultiCursorAdapter(context, R.layout.listitem_library_genre, cursor.getCursor(),
                    new String[]{"genre"},
                    new int[]{R.id.library_genre_listitem_genre});
            mca.setSectionBinding(cursor.getOwner(),
                    new String[]{"artist_count",
                            "album_count",
                            "track_count"},
                    new int[]{R.id.library_genre_listitem_artistcount,
                            R.id.library_genre_listitem_albumcount,
                            R.id.library_genre_listitem_trackcount},
                    ViewBinders.GENRE);
        } else {
            // With stats turned off, only the genre name is shown in the simple layout and no
            // section binding is set.
            mca = new MultiCursorAdapter(context, R.layout.listitem_library_simple, cursor.getCursor(),
                    new String[]{"genre"},
                    new int[]{R.id.def_listitem});
        }

        mca.setPoolSize(10);
        mca.setPriority(2);

        return mca;
    }

    private static MultiCursorAdapter createArtistAdapter(Context context, CursorHolder cursor) {
        MultiCursorAdapter mca;

        // album_count and track_count are the aliases produced by both AlbumArtistStatsQuery and
        // ArtistAlbumStatsQuery, so either query can feed this binding.
        if (PreferenceUtil.getBoolean(context, "lib_artist_show_stats", true)) {
            mca = new MultiCursorAdapter(context, R.layout.listitem_library_artist, cursor.getCursor(),
                    new String[]{"artist"},
                    new int[]{R.id.library_artist_listitem_artist});
            mca.setSectionBinding(cursor.getOwner(),
                    new String[]{"album_count",
                            "track_count"},
                    new int[]{R.id.library_artist_listitem_albumcount,
                            R.id.library_artist_listitem_trackcount},
                    ViewBinders.ARTIST);
        } else {
            // The plain artist row shows only the name and attaches no section binding.
            mca = new MultiCursorAdapter(context, R.layout.listitem_library_simple, cursor.getCursor(),
                    new String[]{"artist"},
                    new int[]{R.id.def_listitem});
        }

        mca.setPoolSize(10);
        mca.setPriority(2);

        return mca;
    }

    private static MultiCursorAdapter createAlbumAdapter(Context context, CursorHolder cursor) {
        MultiCursorAdapter mca;

        if (PreferenceUtil.getBoolean(context, "lib_album_show_stats", true)) {

            // Album art is considered only when stats are on. Art adds the album_art and _id
            // columns and an AlbumArtBinder to the main binding, on a separate layout.
            if(PreferenceUtil.getBoolean(context, "lib_album_show_art", true)) {
                mca = new MultiCursorAdapter(context, R.layout.listitem_library_album_withart,
                        cursor.getCursor(),
                        new String[]{"album",
                                "artist",
                                "album_year",
                                "album_art",
                                "_id"},
                        new int[]{R.id.library_album_listitem_album,
                                R.id.library_album_listitem_artist,
                                R.id.library_album_listitem_year,
                                R.id.library_album_listitem_albumart,
                                0},
                        new AlbumArtBinder());
                mca.setPoolSize(10);
                mca.setPriority(2);

            } else {
                // Without art, the stats layout binds only album, artist and album_year from the
                // main cursor.
                mca = new MultiCursorAdapter(context, R.layout.listitem_library_album,
                        cursor.getCursor(),
                        new String[]{"album",
                                "artist",
                                "album_year"},
                        new int[]{R.id.library_album_listitem_album,
                                R.id.library_album_listitem_artist,
                                R.id.library_album_listitem_year});

            }

            // Both album layouts with stats share this binding, whose track_count and
            // album_duration columns match the aliases from AlbumStatsQuery.
            mca.setSectionBinding(cursor.getOwner(),
                    new String[]{"track_count",
                            "album_duration"},
                    new int[]{R.id.library_album_listitem_trackcount,
                            R.id.library_album_listitem_duration},
                    ViewBinders.ALBUM);

        } else {
            // Create a dumb adapter
            mca = new MultiCursorAdapter(context, R.layout.listitem_library_no_stats,
                    cursor.getCursor(),
                    new String[]{"album",
                            "artist"},
                    new int[]{R.id.albumlist_album, R.id.albumlist_artist});

        }


        // All three album branches reach this point, so these settings apply whatever the two
        // preferences are.
        mca.setPoolSize(10);
        mca.setPriority(2);

        return mca;
    }

    private static MultiCursorAdapter createTrackAdapter(Context context, CursorHolder cursor, boolean showAlbum) {
        MultiCursorAdapter mca;

        // In the stats layouts, per-track artist names come from a section binding with a null
        // binder. Multi-album lists also get album names from that binding.
        if (PreferenceUtil.getBoolean(context, "lib_song_show_stats", true)) {

            if (!showAlbum) {
                mca = new MultiCursorAdapter(context, R.layout.listitem_library_song,
                        cursor.getCursor(),
                        new String[]{"track_duration",
                                "track_name",
                                "track_no"},
                        new int[]{R.id.library_track_listitem_trackduration,
                                R.id.library_track_listitem_track},
                        ViewBinders.ALBUM_SONGS);
                // Only the artist is bound per row here, the one column SongArtistsQuery returns
                // besides _id.
                mca.setSectionBinding(cursor.getOwner(),
                        new String[]{"artist"},
                        new int[]{R.id.library_track_listitem_artist},
                        null);
            } else {
                mca = new MultiCursorAdapter(context, R.layout.listitem_library_alltracks,
                        cursor.getCursor(),
                        new String[]{"track_duration",
                                "track_name",
                                "track_year"},
                        new int[]{R.id.library_track_listitem_trackduration,
                                R.id.library_track_listitem_track,
                                R.id.library_track_listitem_year},
                        ViewBinders.TRACK_LIST);
                // Artist and album are bound together, the same pair of columns SongDetailsQuery
                // returns.
                mca.setSectionBinding(cursor.getOwner(),
                        new String[]{"artist",
                                "album"},
                        new int[]{R.id.library_track_listitem_artist,
                                R.id.library_track_listitem_album},
                        null);

            }

        } else {
            // The no-stats layout reuses the album list's view ids: the track name goes into the
            // album slot, and the artist is still attached through a section binding.
            mca = new MultiCursorAdapter(context, R.layout.listitem_library_no_stats,
                    cursor.getCursor(),
                    new String[]{"track_name"},
                    new int[]{R.id.albumlist_album});
            mca.setSectionBinding(cursor.getOwner(),
                    new String[]{"artist"},
                    new int[]{R.id.albumlist_artist},
                    null);
        }

        mca.setPoolSize(10);
        mca.setPriority(2);

        return mca;

    }

}
