/*
 * Loads playlist data off the main thread in one of two modes: with no file it queries all
 * playlists as a cursor plus an alphabet indexer, and with a file it parses that one playlist
 * using the preferred text encoding. Each load yields a PlaylistLoadResult whose cursor this
 * loader owns. The cursor is closed when a newer result replaces it, when its load is canceled, or
 * when the loader resets. Reloads follow change notifications on the refresh URI, which the base
 * class registers when loading starts.
 */
package prirelor.gmmp.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import prirelor.gmmp.adapters.a.AlphabetCursorIndexer;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.query.PlaylistCursorRequest;
import prirelor.gmmp.data.playlist.M3UFile;
import prirelor.gmmp.data.playlist.Playlist;
import prirelor.gmmp.data.playlist.PlaylistFactory;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

import java.io.File;

public class PlaylistLoader extends UriObservingLoader {

    /**
     * Notifying this URI through the content resolver makes a started loader of this class reload.
     */
    public static final Uri PLAYLIST_REFRESH_URI = Uri.parse("file://prirelor.gmmp.classic/playlists/refresh");

    private File file;

    /**
     * Single-playlist mode: the given file is parsed again on every load.
     */
    public PlaylistLoader(Context context, File file) {
        super(context);
        this.file = file;
        // False means only this exact URI triggers a reload, not URIs beneath it.
        setUri(PLAYLIST_REFRESH_URI, false);
    }

    /**
     * List mode: the file stays null, so each load returns the cursor over all playlists.
     */
    public PlaylistLoader(Context context) {
        super(context);
        setUri(PLAYLIST_REFRESH_URI, false);
    }

    @Override
    public void deliverResult(Object result) {
        deliverPlaylist((PlaylistLoadResult)result);
    }

    @Override
    public Object loadInBackground() {
        return loadPlaylist();
    }

    @Override
    public void onCanceled(Object result) {
        releasePlaylist((PlaylistLoadResult)result);
    }

    public void deliverPlaylist(PlaylistLoadResult result) {
        // After reset nobody will receive this result, so its cursor is closed here rather than
        // left open.
        if (isReset()) {
            if (result != null && result.cursor != null) {
                result.cursor.close();
            }
            return;
        }
        // The previous cursor is closed before the new result is handed on, but not when the same
        // result is redelivered, since that would close the cursor just delivered.
        PlaylistLoadResult oldCursor = (PlaylistLoadResult)this.result;
        if (oldCursor != null && oldCursor != result && oldCursor.cursor != null &&
                !oldCursor.cursor.isClosed()) {
            oldCursor.cursor.close();
        }
        super.deliverResult(result);
    }

    public void releasePlaylist(PlaylistLoadResult result) {
        // Used for results of canceled loads; a cursor that is already closed is left alone.
        if (result != null && result.cursor != null && !result.cursor.isClosed()) {
            result.cursor.close();
        }
    }

    public PlaylistLoadResult loadPlaylist() {
        PlaylistLoadResult result = new PlaylistLoadResult();
        try {
            if (file == null) {
                Cursor c = DataManager.getInstance().getDatabase().getListQuery(getContext(), PlaylistCursorRequest.allPlaylists()).getCursor();
                if (c != null) {
                    // Reading the count makes the query run now, on the background thread, rather
                    // than later when the cursor is first used.
                    c.getCount();
                }
                result.cursor = c;
                // The indexer is built over the display name column, so its sections follow
                // playlist names.
                result.indexer = new AlphabetCursorIndexer(c, c.getColumnIndex("playlist_file_display_name"));
            } else {
                Playlist playlist = PlaylistFactory.create(getContext(), file);
                if (playlist != null) {
                    // Load the playlist from file
                    String encoding = PreferenceUtil.getString(getContext(),
                            "playlist_encoding", "UTF-8");
                    // The encoding comes from the playlist_encoding preference and falls back to
                    // UTF-8 when none is set.
                    playlist.load(encoding);
                    // Re-save M3U playlists that contain bad paths
                    if(playlist.isValid()){
                        if(playlist instanceof M3UFile){
                            // A failed re-save is only logged; the loaded playlist is still
                            // returned in the result.
                            try{
                                Logger.debug("PlaylistLoader","Resaving playlist because it contains bad paths which can increase loading time");
                                ((M3UFile)playlist).save(getContext());
                            }catch (Exception e){
                                Logger.error("PlaylistLoader", "Failed trying to resave playlist that" +
                                        " was poorly made");
                            }
                        }
                    }
                    result.playlist = playlist;
                }
            }
        } catch (Exception e) {
            // Any failure is logged and the result is returned as far as it was filled, for
            // example with all fields null if the query threw.
            Logger.exception("PlaylistLoader", e);
        }
        return result;
    }

    @Override
    protected void onReset() {

        // The cached result's cursor is closed before the base reset runs.
        if(result != null && ((PlaylistLoadResult)result).cursor != null && !((PlaylistLoadResult)result).cursor.isClosed()) {
            ((PlaylistLoadResult)result).cursor.close();
        }

        super.onReset();
    }
}
