/*
 * Loads smart playlists off the main thread. With no file it lists the smart playlists and sorts
 * them by the smart_list_sort preference; with a file it parses that smart playlist and runs a
 * library query built from it. It extends AsyncTaskLoader directly, so it keeps its own cached
 * SmartLoadResult and handles start, stop and reset itself. It owns the cached result's cursor and
 * closes it when the result is replaced, canceled or reset.
 */
package prirelor.gmmp.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.query.CursorRequest;
import prirelor.gmmp.data.query.SmartPlaylistCursorRequest;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;
import prirelor.gmmp.util.FileSorter;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StoragePermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SmartListLoader extends AsyncTaskLoader {

    private File file;
    /**
     * Last delivered result; it is redelivered on restart and cleared on reset.
     */
    private SmartLoadResult result;

    public SmartListLoader(Context context, File file) {
        super(context);
        this.file = file;
    }

    public SmartListLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(Object result) {
        deliverSmartList((SmartLoadResult)result);
    }

    @Override
    public Object loadInBackground() {
        return loadSmartList();
    }

    @Override
    public void onCanceled(Object result) {
        releaseResult((SmartLoadResult)result);
    }

    public void releaseResult(SmartLoadResult result) {
        // Closes the wrapped cursor of a canceled result unless it is already closed.
        if (result != null && result.cursor != null && !result.cursor.getCursor().isClosed()) {
            result.cursor.getCursor().close();
        }
    }

    public SmartLoadResult loadSmartList() {
        SmartLoadResult result = new SmartLoadResult();
        LibraryDatabase library = DataManager.getInstance().getDatabase();
        // Without a database the result comes back with all fields null.
        if (library != null) {
            if (file == null) {
                result.list = StoragePermissions.getSmartPlaylists();
                sortList(result.list);
            } else {
                result.playlist = new SmartPlaylistFile();
                // The file is parsed first because the cursor request is built from the loaded
                // playlist.
                result.playlist.load(file);
                result.cursor = library.getListQuery(getContext(),
                        (CursorRequest) SmartPlaylistCursorRequest.smartPlaylist(getContext(), result.playlist));
            }
        }
        return result;
    }

    private void sortList(ArrayList list) {
        try {
            Comparator comparator;
            // Values 1 to 6 pick ascending and descending pairs of the FileSorter orders; for
            // example "4" selects sortTracksDesc. Any other value is logged and falls back to
            // DEFAULT_ORDER.
            switch (PreferenceUtil.getString(getContext(), "smart_list_sort", "1")) {
                default:
                    Logger.info("SmartLoader", "Unknown smartplaylist sort preference");
                    comparator = FileSorter.DEFAULT_ORDER;
                    break;
                case "1":
                    comparator = FileSorter.sortNameAsc();
                    break;
                case "2":
                    comparator = FileSorter.sortNameDesc();
                    break;
                case "3":
                    comparator = FileSorter.sortTracksAsc();
                    break;
                case "4":
                    comparator = FileSorter.sortTracksDesc();
                    break;
                case "5":
                    comparator = FileSorter.sortDateAsc();
                    break;
                case "6":
                    comparator = FileSorter.sortDateDesc();
                    break;
            }
            Collections.sort(list, comparator);
        } catch (Exception e) {
            // A failed sort is only logged; the list is still returned in the result.
            Logger.exception("SmartLoader", e);
        }
    }

    public void deliverSmartList(SmartLoadResult result) {
        // A result arriving after reset is never shown, so its cursor is closed at once.
        if (isReset()) {
            if (result != null && result.cursor != null) {
                result.cursor.getCursor().close();
            }
            return;
        }

        SmartLoadResult oldResult = this.result;
        // The result is cached even while the loader is stopped, but it is only delivered while
        // the loader is started.
        this.result = result;

        if (isStarted()) {
            super.deliverResult(result);
        }

        // The old cursor is closed after delivery, and not when onStartLoading redelivers the same
        // result.
        if (oldResult != null && oldResult != result && oldResult.cursor != null &&
                !oldResult.cursor.getCursor().isClosed()) {
            oldResult.cursor.getCursor().close();
        }
    }

    @Override
    protected void onReset() {

        // Stopping cancels any running load; that load's result then goes to onCanceled, which
        // closes its cursor.
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (result != null) {
            if(result.cursor != null && !result.cursor.getCursor().isClosed()) {
                result.cursor.getCursor().close();
            }
            // Clearing the cache makes the next onStartLoading force a fresh load.
            result = null;
        }
    }

    @Override
    protected void onStartLoading() {
        // A cached result is handed back at once. A new load starts only if content changed while
        // the loader was stopped or nothing is cached yet.
        if (result != null) {
            deliverSmartList(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}
