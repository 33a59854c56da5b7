/*
 * Runs a library search off the main thread and returns one cursor per enabled category, stored in
 * a CursorCache keyed by category id. The enabled categories and the per-category row cap come
 * from preferences, and the query is split on spaces into LIKE patterns. Delivery keeps one
 * current CursorCache: a newer one replaces it and the older one is closed afterward. Results of
 * canceled loads, and results that arrive after reset, are closed at once.
 */
package prirelor.gmmp.loaders;

import android.content.Context;
import android.net.Uri;

import prirelor.gmmp.data.CursorCache;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.cursor.CursorHolder;
import prirelor.gmmp.data.query.CursorRequest;
import prirelor.gmmp.data.query.SearchCursorRequest;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.views.MultiSelectListPreference;

public class SearchLoader extends UriObservingLoader {

    public static final Uri SEARCH_REFRESH_URI = Uri.parse("file://prirelor.gmmp.classic/search/refresh");

    /**
     * Search text; it must not be null, since queryResults calls equals on it.
     */
    private String query;
    /**
     * When true each category is capped at the instant result limit; when false the limit passed
     * is 0.
     */
    private boolean limitResults;

    public SearchLoader(Context context, String query, boolean limitResults) {
        super(context);
        this.query = query;
        this.limitResults = limitResults;
        setUri(SEARCH_REFRESH_URI, false);
    }

    @Override
    public void deliverResult(Object result) {
        deliverSearchResult((CursorCache)result);
    }

    @Override
    public Object loadInBackground() {
        return loadSearchResults();
    }

    @Override
    public void onCanceled(Object result) {
        releaseSearchResult((CursorCache)result);
    }

    public void deliverSearchResult(CursorCache result) {
        // A result arriving after reset will never be shown, so it is closed here.
        if (isReset()) {
            if (result != null) {
                result.close();
            }
            return;
        }
        CursorCache oldResults = (CursorCache)this.result;
        // The new result is stored even while the loader is stopped, but it is only passed on
        // while the loader is started.
        this.result = result;

        if (isStarted()) {
            super.deliverResult(result);
        }

        // The old cache is closed only after the new one has been delivered, so receivers never
        // hold a closed cursor in between. The identity check stops a redelivered cache from being
        // closed.
        if (oldResults != null && oldResults != result && !oldResults.isClosed()) {
            oldResults.close();
        }
    }

    public void releaseSearchResult(CursorCache result) {
        if (result != null && !result.isClosed()) {
            result.close();
        }
    }

    public CursorCache loadSearchResults() {
        CursorCache results = queryResults(query, limitResults);
        if(results != null) {
            // loadAll runs here on the background thread, before the cache reaches the receiver.
            results.loadAll();
        }
        return results;
    }

    private CursorCache queryResults(String query, boolean limitResults) {
        CursorCache results = new CursorCache();

        // Both preferences are stored as strings; with the defaults, instant search returns up to
        // 5 rows per category and searches ids 1, 2, 3 and 5.
        int instantResultLimit = PreferenceUtil.getStringAsInt(getContext(), "search_instant_result_limit", "5");
        String preferences = PreferenceUtil.getString(getContext(), "search_categories_v2", "1,2,3,5");
        String[] categories = MultiSelectListPreference.splitValues(preferences);
        // With no category selection an empty cache is returned and no query runs.
        if (categories == null) {
            return results;
        }

        // Category ids: 1 artists, 2 albums, 3 tracks, 4 files, 5 album artists, 6 playlists
        boolean searchArtists = false, searchAlbums = false, searchTitles = false, searchFilenames = false,
                searchAlbumArtists= false, searchPlaylists= false;
        for (String categoryId : categories) {
            // Ids outside 1 to 6 set no flag and are ignored.
            int id = Integer.parseInt(categoryId);
            if (id == 1) {
                searchArtists = true;
            } else if (id == 2) {
                searchAlbums = true;
            } else if (id == 3) {
                searchTitles = true;
            } else if (id == 4) {
                searchFilenames = true;
            }else if(id == 5){
                searchAlbumArtists = true;
            }else if(id == 6){
                searchPlaylists = true;
            }
        }

        // An empty query returns the empty cache rather than running any category query.
        if (!query.equals("")) {
            LibraryDatabase library = DataManager.getInstance().getDatabase();
            // Each word becomes a %word% pattern, so "red moon" yields %red% and %moon%, each
            // matching anywhere in the field. Two spaces in a row give an empty word, whose
            // pattern %% matches any non-null value.
            String[] words = query.split(" ");
            for (int i = 0; i < words.length; i++) {
                words[i] = "%" + words[i] + "%";
            }
            if (searchArtists) {
                // Every category gets the same patterns and limit, and each cursor is stored under
                // its category id, so readers of the cache look results up by those ids.
                CursorRequest request = SearchCursorRequest.searchArtists(words, !limitResults, limitResults ? instantResultLimit : 0);
                CursorHolder cursor = library.getListQuery(getContext(), request);
                results.put(1, cursor);
            }
            if (searchAlbumArtists) {
                CursorRequest request = SearchCursorRequest.searchAlbumArtists(words, !limitResults, limitResults ? instantResultLimit : 0);
                CursorHolder cursor = library.getListQuery(getContext(), request);
                results.put(5, cursor);
            }
            if(searchAlbums) {
                CursorRequest request = SearchCursorRequest.searchAlbums(words, !limitResults, limitResults ? instantResultLimit : 0);
                CursorHolder cursor = library.getListQuery(getContext(), request);
                results.put(2, cursor);
            }
            if(searchTitles) {
                CursorRequest request = SearchCursorRequest.searchTracks(words, !limitResults, limitResults ? instantResultLimit : 0);
                CursorHolder cursor = library.getListQuery(getContext(), request);
                results.put(3, cursor);
            }
            if(searchFilenames) {
                CursorRequest request = SearchCursorRequest.searchFilenames(words, !limitResults, limitResults ? instantResultLimit : 0);
                CursorHolder cursor = library.getListQuery(getContext(), request);
                results.put(4, cursor);
            }
            if(searchPlaylists) {
                CursorRequest request = SearchCursorRequest.searchPlaylists(words, !limitResults, limitResults ? instantResultLimit : 0);
                CursorHolder cursor = library.getListQuery(getContext(), request);
                results.put(6, cursor);
            }
        }

        return results;
    }

    @Override
    protected void onReset() {

        // The cached search cursors are closed before the base reset runs.
        if(result != null && !((CursorCache)result).isClosed()) {
            ((CursorCache)result).close();
        }

        super.onReset();
    }

}
