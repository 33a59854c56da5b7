/*
 * Runs one music-library query on a loader thread and pairs its cursor with a section indexer.
 * loadResult maps the LibraryLoaderInfo fields to a query request and to a sort column read from
 * preferences, and that column picks the indexer type. publishResult keeps the last result in
 * currentResult, delivers it while started and closes the cursor it replaces; onCanceled and
 * onReset close cursors that will go unused. attachCursor ties each cursor to REFRESH_URI through
 * a ForceLoadContentObserver, so a change notified on that URI reloads the list.
 */
package prirelor.gmmp.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import prirelor.gmmp.adapters.a.AlphabetCursorIndexer;
import prirelor.gmmp.adapters.a.DecadeCursorIndexer;
import prirelor.gmmp.adapters.a.IntegerCursorIndexer;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.cursor.CursorHolder;
import prirelor.gmmp.data.query.AlbumCursorRequest;
import prirelor.gmmp.data.query.ArtistCursorRequest;
import prirelor.gmmp.data.query.CursorRequest;
import prirelor.gmmp.data.query.GenreCursorRequest;
import prirelor.gmmp.data.query.TrackQuery;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

public class MusicLibraryLoader extends AsyncTaskLoader
{
    /**
     * attachCursor sets this as the notification URI of every cursor it loads, so one notifyChange
     * on it reaches the open cursors of all loaders of this class.
     */
    public static final Uri REFRESH_URI
            = Uri.parse("sqlite://prirelor.gmmp.classic/library/refresh");

    private LibraryLoaderInfo info;
    /**
     * One observer per loader, registered on each new cursor; on a change it forces a reload while
     * started, or records the change for takeContentChanged while stopped.
     */
    private ForceLoadContentObserver observer;
    /**
     * Last published result; its cursor stays open until a different result replaces it or the
     * loader is reset.
     */
    private LibraryLoaderResult currentResult;

    /**
     * info is kept as given and read again on every load.
     */
    public MusicLibraryLoader(Context context, LibraryLoaderInfo info)
    {
        super(context);

        this.info = info;

        observer = new ForceLoadContentObserver();
    }

    /**
     * Every delivery, from a finished load or from a redelivery in onStartLoading, goes through
     * publishResult, which handles cursor ownership.
     */
    @Override
    public void deliverResult(Object result)
    {
        publishResult((LibraryLoaderResult)result);
    }

    public LibraryLoaderInfo getInfo()
    {
        return info;
    }

    @Override
    public Object loadInBackground()
    {
        return loadResult();
    }

    /**
     * A load cancelled after it finished never reaches publishResult, so its cursor is closed
     * here.
     */
    @Override
    public void onCanceled(Object result)
    {
        releaseResult((LibraryLoaderResult)result);
    }

    /**
     * Closes the result's cursor unless it is missing or already closed; a null result or holder
     * is ignored.
     */
    public void releaseResult(LibraryLoaderResult result)
    {
        if (result != null)
        {
            if (result.source != null && result.source.getCursor() != null)
            {
                if (!result.source.getCursor().isClosed())
                {
                    result.source.getCursor().close();
                }
            }
        }
    }

    /**
     * Builds a new result for the stored info. A null return means the query or the indexer threw;
     * a result with a null adapter means either no query matched the parameters or the holder had
     * no cursor.
     */
    public LibraryLoaderResult loadResult()
    {
        LibraryLoaderResult result = new LibraryLoaderResult();
        result.source = null;
        result.adapter = null;

        Cursor cursor = null;
        CursorHolder cursorHolder;
        CursorRequest cursorRequest;
        LibraryDatabase database;
        long artistId, albumId, songId;
        int category, level;
        boolean albumArtist;
        String name, sortColumn;
        Context context = getContext();

        artistId = info.getArtistId();
        category = info.getCategory();
        albumArtist = info.getAlbumArtist();
        level = info.getLevel();
        albumId = info.getAlbumId();
        songId = info.getSongId();
        name = info.getName();
        database = DataManager.getInstance().getDatabase();

        try
        {
            // An empty name selects list browsing by category and level; any other name selects a
            // track or album list inside a genre or an artist.
            if ("".equals(name))
            {
                // A level equal to the category means the top list of that category: 0 genres, 1
                // artists, 2 albums, 3 tracks; any other category builds no query.
                if (level == category)
                {
                    if (category == 0)
                    {
                        cursorRequest = GenreCursorRequest.allGenres(context);
                        cursorHolder = database.getListQuery(context, cursorRequest);
                        sortColumn = getGenreGroupColumn(context);
                    }
                    else if (category == 1)
                    {
                        cursorRequest = ArtistCursorRequest.allArtists(context,
                                PreferenceUtil.getBoolean(context, "lib_artist_show_album_artists", true));
                        cursorHolder = database.getListQuery(context, cursorRequest);
                        sortColumn = getArtistGroupColumn(context);
                    }
                    else if (category == 2)
                    {
                        cursorRequest = AlbumCursorRequest.allAlbums(context);
                        cursorHolder = database.getListQuery(context, cursorRequest);
                        sortColumn = getAlbumAllSortKey(context);
                    }
                    else if (category == 3)
                    {
                        cursorRequest = (CursorRequest)TrackQuery.allTracks(context);
                        cursorHolder = database.getListQuery(context, cursorRequest);
                        sortColumn = getSongAllSortColumn(context);
                    }
                    else
                    {
                        cursorHolder = null;
                        sortColumn = null;
                    }
                }
                else if (category == 1)
                {
                    // artistId is the argument of the byGenre request, and
                    // lib_artist_show_album_artists, default true, decides whether album artists
                    // are included.
                    cursorRequest = ArtistCursorRequest.byGenre(context, artistId,
                            PreferenceUtil.getBoolean(context, "lib_artist_show_album_artists", true));
                    cursorHolder = database.getListQuery(context, cursorRequest);
                    sortColumn = getArtistGroupColumn(context);
                }
                else if (category == 2)
                {
                    // At level 0 with a non-negative albumId, albums are filtered by albumId and
                    // artistId together and indexed by lib_album_all_sort2; otherwise only
                    // artistId is used, with lib_album_sort2. albumArtist picks the album-artist
                    // form of either request.
                    if (level == 0 && albumId >= 0)
                    {
                        if (albumArtist)
                        {
                            cursorRequest = AlbumCursorRequest.byGenreAndAlbumArtist(context, albumId, artistId);
                        }
                        else
                        {
                            cursorRequest = AlbumCursorRequest.byGenreAndArtist(context, albumId, artistId);
                        }

                        cursorHolder = database.getListQuery(context, cursorRequest);
                        sortColumn = getAlbumAllSortKey(context);
                    }
                    else
                    {
                        if (albumArtist)
                        {
                            cursorRequest = AlbumCursorRequest.byAlbumArtist(context, artistId);
                        }
                        else
                        {
                            cursorRequest = AlbumCursorRequest.byArtist(context, artistId);
                        }

                        cursorHolder = database.getListQuery(context, cursorRequest);
                        sortColumn = getAlbumSortColumnOnly(context);
                    }
                }
                else if (category == 3)
                {
                    // At level 0 with albumId >= 0 the tracks are also scoped by albumId. When
                    // songId >= 0, only the non-album-artist query receives it, since the
                    // album-artist branch passes albumId and artistId alone, and lib_song_sort2
                    // picks the column; a negative songId uses lib_song_all_sort2.
                    if (level == 0 && albumId >= 0)
                    {
                        if (songId >= 0)
                        {
                            if (albumArtist)
                            {
                                cursorRequest = (CursorRequest)TrackQuery
                                        .byGenreAndAlbum(context, albumId, artistId);
                            }
                            else
                            {
                                cursorRequest = (CursorRequest)TrackQuery
                                        .byGenreArtistAndAlbum(context, albumId, songId, artistId);
                            }
                            cursorHolder = database.getListQuery(context, cursorRequest);
                            sortColumn = getSongSortColumn(context);
                        }
                        else
                        {
                            cursorRequest = (CursorRequest)TrackQuery
                                    .byGenreAndAlbum(context, albumId, artistId);
                            cursorHolder = database.getListQuery(context, cursorRequest);
                            sortColumn = getSongAllSortColumn(context);
                        }
                    }
                    else
                    {
                        // The album query on artistId serves level 2, level 1 with albumArtist,
                        // and level 0 with songId of -1, which reaches this point only when
                        // albumId is negative; for example, level 1 without albumArtist takes
                        // byArtistAndAlbum with songId and artistId.
                        if (level == 2 ||
                                (level == 1 && albumArtist) ||
                                (level == 0 && songId == -1))
                        {
                            cursorRequest = (CursorRequest)TrackQuery.byAlbum(context, artistId);
                            cursorHolder = database.getListQuery(context, cursorRequest);
                            sortColumn = getSongSortColumn(context);
                        }
                        else
                        {
                            cursorRequest = (CursorRequest)TrackQuery.byArtistAndAlbum(context, songId, artistId);
                            cursorHolder = database.getListQuery(context, cursorRequest);
                            sortColumn = getSongSortColumn(context);
                        }
                    }
                }
                else
                {
                    cursorHolder = null;
                    sortColumn = null;
                }
            }
            else
            {
                // At level 0, albumId is the argument of every genre request; a name equal to the
                // localized all_albums text gives that genre's albums, and otherwise a songId >= 0
                // narrows the tracks to one artist or album artist.
                if (level == 0)
                {
                    if (name.equals(getContext().getString(R.string.all_albums)))
                    {
                        cursorRequest = AlbumCursorRequest.byGenre(context, albumId);
                        cursorHolder = database.getListQuery(context, cursorRequest);
                        sortColumn = getAlbumSortColumn(context);
                    }
                    else if (songId >= 0)
                    {
                        if (albumArtist)
                        {
                            cursorRequest = (CursorRequest)TrackQuery.byGenreAndAlbumArtist(context, albumId, songId);
                        }
                        else
                        {
                            cursorRequest = (CursorRequest)TrackQuery.byGenreAndArtist(context, albumId, songId);
                        }
                        cursorHolder = database.getListQuery(context, cursorRequest);
                        sortColumn = getArtistAllSortColumn(context);
                    }
                    else
                    {
                        cursorRequest = (CursorRequest)TrackQuery.byGenre(context, albumId);
                        cursorHolder = database.getListQuery(context, cursorRequest);
                        sortColumn = getGenreAllSortColumn(context);
                    }
                }
                else
                {
                    // Above level 0, the tracks of one artist or album artist are queried by
                    // songId, and albumArtist chooses which form.
                    if (albumArtist)
                    {
                        cursorRequest = (CursorRequest)TrackQuery.byAlbumArtist(context, songId);
                    }
                    else
                    {
                        cursorRequest = (CursorRequest)TrackQuery.byArtist(context, songId);
                    }
                    cursorHolder = database.getListQuery(context, cursorRequest);
                    sortColumn = getArtistAllSortColumn(context);
                }
            }

            // source is set before the cursor is checked, so a holder without a cursor is still
            // returned, with a null adapter.
            if (cursorHolder != null)
            {
                result.source = cursorHolder;
                cursor = cursorHolder.getCursor();
            }

            if (cursor != null)
            {
                // runs the query here, on the loader thread
                cursor.getCount();

                // From here on a notifyChange on REFRESH_URI makes this loader reload.
                attachCursor(cursor);

                // The column picks the indexer: track_duration gives DecadeCursorIndexer, the four
                // text columns give AlphabetCursorIndexer, and the rest, such as track_no,
                // track_year or album_year, give IntegerCursorIndexer. For example, lib_song_sort2
                // "4" gives track_duration and so a DecadeCursorIndexer.
                switch(sortColumn)
                {
                    case "track_duration":
                        result.adapter = new DecadeCursorIndexer(cursor, cursor.getColumnIndex(sortColumn));
                        break;
                    case "artist":
                    case "album":
                    case "genre":
                    case "track_name":
                        // The last argument is true only for artist and album lists (category 1 or
                        // 2) with lib_artist_ignore_prefix on, which defaults to off.
                        result.adapter = new AlphabetCursorIndexer(cursor, cursor.getColumnIndex(sortColumn),
                                (category == 1 || category == 2) && PreferenceUtil.getBoolean(getContext(), "lib_artist_ignore_prefix", false));
                        break;
                    default:
                        result.adapter = new IntegerCursorIndexer(cursor, cursor.getColumnIndex(sortColumn));
                        break;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, from a query or from building the indexer, discards the result being
            // built and returns null.
            Logger.error("MusicLibraryLoader", e);
            result = null;
        }

        return result;
    }

    /**
     * Group column for genre lists: stored values 0 to 3 all index on genre, and any other value
     * gives null.
     */
    private String getGenreGroupColumn(Context context)
    {
        String column;
        int sortGenres = PreferenceUtil.getStringAsInt(context, "lib_genre_sort2", "0");
        switch (sortGenres)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                column = "genre";
                break;
            default:
                column = null;
                break;
        }

        return column;
    }

    /**
     * Same scheme for artist lists, read from lib_artist_sort2.
     */
    private String getArtistGroupColumn(Context context)
    {
        String column;
        int sortArtists = PreferenceUtil.getStringAsInt(context, "lib_artist_sort2", "0");
        switch (sortArtists)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                column = "artist";
                break;
            default:
                column = null;
                break;
        }

        return column;
    }

    /**
     * Albums under one artist: lib_album_sort2 values pair up as 0-1 album, 2-3 artist, 4-5
     * album_year and 6-7 album again; others give null.
     */
    private String getAlbumSortColumnOnly(Context context)
    {
        String column;
        int sortAlbums = PreferenceUtil.getStringAsInt(context, "lib_album_sort2", "0");
        switch (sortAlbums)
        {
            case 0:
            case 1:
                column = "album";
                break;
            case 2:
            case 3:
                column = "artist";
                break;
            case 4:
            case 5:
                column = "album_year";
                break;
            case 6:
            case 7:
                column = "album";
                break;
            default:
                column = null;
                break;
        }

        return column;
    }

    /**
     * Reads lib_album_all_sort2 with the same table as getAlbumAllSortKey, so both return the same
     * column for every value; for example, 8 gives album_year.
     */
    private String getAlbumSortColumn(Context context)
    {
        String column;
        int sortAlbums = PreferenceUtil.getStringAsInt(context, "lib_album_all_sort2", "0");
        switch (sortAlbums)
        {
            case 0:
            case 1:
                column = "album";
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                column = "album_year";
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:
            case 11:
                column = "artist";
                break;
            default:
                column = null;
                break;
        }

        return column;
    }
    private String getAlbumAllSortKey(Context context)
    {
        String column;
        int sortAlbums = PreferenceUtil.getStringAsInt(context, "lib_album_all_sort2", "0");
        switch (sortAlbums)
        {
            case 0:
            case 1:
                column = "album";
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                column = "album_year";
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:
            case 11:
                column = "artist";
                break;
            default:
                column = null;
                break;
        }

        return column;
    }

    /**
     * Maps lib_genre_all_sort2, default "12", so an unset preference indexes on album;
     * getArtistAllSortColumn and getSongAllSortColumn use the same table and differ only in key
     * and default.
     */
    private String getGenreAllSortColumn(Context context)
    {
        String column;
        int sortSongs = PreferenceUtil.getStringAsInt(context, "lib_genre_all_sort2", "12");
        switch (sortSongs)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                column = "artist";
                break;
            case 4:
            case 5:
                column = "track_no";
                break;
            case 6:
            case 7:
                column = "track_name";
                break;
            case 8:
            case 9:
                column = "track_duration";
                break;
            case 10:
            case 11:
            case 14:
            case 15:
                column = "track_year";
                break;
            case 12:
            case 13:
                column = "album";
                break;
            case 16:
            case 17:
                column = "track_name";
                break;
            default:
                column = null;
                break;
        }

        return column;
    }
    private String getArtistAllSortColumn(Context context)
    {
        String column;
        int sortSongs = PreferenceUtil.getStringAsInt(context, "lib_artist_all_sort2", "12");
        switch (sortSongs)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                column = "artist";
                break;
            case 4:
            case 5:
                column = "track_no";
                break;
            case 6:
            case 7:
                column = "track_name";
                break;
            case 8:
            case 9:
                column = "track_duration";
                break;
            case 10:
            case 11:
            case 14:
            case 15:
                column = "track_year";
                break;
            case 12:
            case 13:
                column = "album";
                break;
            case 16:
            case 17:
                column = "track_name";
                break;
            default:
                column = null;
                break;
        }

        return column;
    }

    /**
     * The default "6" indexes an unset preference on track_name.
     */
    private String getSongAllSortColumn(Context context)
    {
        String column;
        int sortSongs = PreferenceUtil.getStringAsInt(context, "lib_song_all_sort2", "6");
        switch (sortSongs)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                column = "artist";
                break;
            case 4:
            case 5:
                column = "track_no";
                break;
            case 6:
            case 7:
                column = "track_name";
                break;
            case 8:
            case 9:
                column = "track_duration";
                break;
            case 10:
            case 11:
            case 14:
            case 15:
                column = "track_year";
                break;
            case 12:
            case 13:
                column = "album";
                break;
            case 16:
            case 17:
                column = "track_name";
                break;
            default:
                column = null;
                break;
        }

        return column;
    }

    /**
     * Track lists inside one album or artist; the default 0 indexes on track_no.
     */
    private String getSongSortColumn(Context context)
    {
        String column;
        int sortSongs = PreferenceUtil.getStringAsInt(context, "lib_song_sort2", "0");

        switch (sortSongs)
        {
            case 0:
            case 1:
                column = "track_no";
                break;
            case 2:
            case 3:
                column = "track_name";
                break;
            case 4:
            case 5:
                column = "track_duration";
                break;
            case 6:
            case 7:
                column = "track_name";
                break;
            default:
                column = null;
                break;
        }

        return column;
    }

    /**
     * Takes ownership of the result's cursor: a reset loader closes it at once; otherwise the
     * result becomes currentResult and is delivered only while started. A null result is stored as
     * well, so the next onStartLoading runs a fresh load.
     */
    public void publishResult(LibraryLoaderResult result)
    {
        if (isReset())
        {
            if (result != null && result.source != null && result.source.getCursor() != null)
            {
                result.source.getCursor().close();
            }
            return;
        }

        LibraryLoaderResult oldResult = currentResult;
        currentResult = result;

        if (isStarted())
        {
            super.deliverResult(result);
        }

        if (oldResult != null && oldResult.source != null)
        {
            // Skipped when both results share a cursor, as when onStartLoading redelivers
            // currentResult itself, and when the new result has no cursor, since a failed load
            // leaves the previous list on screen.
            if (oldResult.source.getCursor() != null &&
                    result != null && result.source != null &&
                    oldResult.source.getCursor() != result.source.getCursor() &&
                    !oldResult.source.getCursor().isClosed())
            {
                oldResult.source.getCursor().close();
            }
        }
    }

    /**
     * The content resolver notifies the cursor's observers when REFRESH_URI or a descendant of it
     * changes, which reaches observer and forces a reload.
     */
    private void attachCursor(Cursor cursor)
    {
        cursor.registerContentObserver(observer);
        cursor.setNotificationUri(getContext().getContentResolver(), REFRESH_URI);
    }

    @Override
    protected void onStartLoading()
    {
        // Redelivers the cached result first so the list shows at once, then reloads only if
        // content changed while stopped or nothing is cached.
        if (currentResult != null)
        {
            publishResult(currentResult);
        }

        if ((takeContentChanged()) || currentResult == null)
        {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading()
    {
        // A running load is cancelled, and its result then goes to onCanceled, which closes its
        // cursor.
        cancelLoad();
    }

    /**
     * Cancels any running load, closes the cached cursor and forgets it, so the next start loads
     * from scratch.
     */
    @Override
    protected void onReset()
    {
        super.onReset();
        onStopLoading();

        if (currentResult != null && currentResult.source != null && currentResult.source.getCursor() != null)
        {
            if (!currentResult.source.getCursor().isClosed())
            {
                currentResult.source.getCursor().close();
            }
        }

        currentResult = null;
    }
}
