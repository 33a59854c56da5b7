/*
 * Drives the search screen. setResults builds a sectioned list adapter from the per-category
 * cursors, and row clicks and menu actions then map a list position back to the row's _id and its
 * section header. The section name, compared with localized strings, decides what the id means,
 * and queryItems turns it into the tracks to play, queue, add, rate or delete; playlist rows are
 * handled by file path instead. Single-row actions go through onContextItemSelected, while
 * multi-selection actions either loop over it or gather all tracks first.
 */
package prirelor.gmmp.ui.presenter;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.Toast;

import butterknife.ButterKnife;

import prirelor.gmmp.activities.TagEditorActivity;
import prirelor.gmmp.adapters.MultiCursorAdapter;
import prirelor.gmmp.adapters.PlaylistsAdapter;
import prirelor.gmmp.adapters.SeparatedListAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.ActionHelper;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.CursorCache;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.LibraryAdapterFactory;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.cursor.CursorHolder;
import prirelor.gmmp.data.query.TrackQuery;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.AddToPlaylistEvent;
import prirelor.gmmp.events.BundleEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.fragments.NowPlayingFragment;
import prirelor.gmmp.fragments.SearchFragment;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.theme.ThemedDialog;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.ViewUtil;
import prirelor.gmmp.views.MultiSelectDialog;
import prirelor.gmmp.views.ProgressTaskDialog;

import java.io.File;
import java.util.ArrayList;

public class SearchPresenter extends BasePresenter {
    /**
     * The adapter last built by setResults. onItemClick and prepareContextMenu read positions from
     * it; the other handlers read the fragment's current list adapter.
     */
    private SeparatedListAdapter listAdapter;
    /**
     * One listener shared by all row views; addSection hands it to playlist and multi-cursor
     * adapters.
     */
    private View.OnClickListener tagClickListener = new SearchItemClickListener(this);
    /**
     * SearchItemClickListener reads this directly; it is null after detach().
     */
    SearchFragment fragment;

    public SearchPresenter(SearchFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    @Override
    public void detach() {
        super.detach();
        this.fragment = null;
    }

    /**
     * Collects every selected row's tracks into one list and posts it, as the library's
     * multi-select does. Playlist rows yield null and are skipped.
     */
    private void addSelectedToPlaylist(int[] selectedPositions) {
        AddToPlaylistEvent.post(getActivity(), selectedTracks(selectedPositions));
    }

    /**
     * Asks once for the tracks of all selected rows, unless deleting without confirmation is set,
     * then deletes them behind a progress dialog.
     */
    private void deleteSelected(int[] selectedPositions) {
        // The count is of tracks, not selected rows: selecting one album of 12 songs gives "12 "
        // followed by the songs string.
        ArrayList tracks = selectedTracks(selectedPositions);
        String itemName = tracks.size() + " " + getString(R.string.songs);

        if (PreferenceUtil.getBoolean(getActivity(), "browser_delete_without_confirmation", false)) {
            deleteTracks(tracks, itemName);
        } else {
            ThemedDialog builder = new ThemedDialog(getActivity());
            builder.setTitle(getString(R.string.delete));
            builder.setMessage(String.format(getString(R.string.delete_warning), itemName));
            builder.setPositiveButton(R.string.comp_yes, new SearchDeleteConfirmListener(this, tracks, itemName));
            builder.setNegativeButton(R.string.comp_no, null);
            builder.show();
        }
    }

    /**
     * Maps each selected position to its row _id and section, queries that row's tracks and
     * appends them in selection order. Rows that queryItems does not map, such as playlists,
     * return null and add nothing. Overlapping rows, for example an artist and one of its songs,
     * add the same track twice.
     */
    private ArrayList selectedTracks(int[] selectedPositions) {
        SeparatedListAdapter adapter = (SeparatedListAdapter) fragment.getListAdapter();
        ArrayList tracks = new ArrayList();

        for (int item : selectedPositions) {
            Cursor adapterCursor = (Cursor) adapter.getItem(item);
            long id = adapterCursor.getLong(adapterCursor.getColumnIndex("_id"));
            ArrayList items = queryItems(id, adapter.getSectionName(item));
            if (items != null) {
                tracks.addAll(items);
            }
        }
        return tracks;
    }

    /**
     * Runs SearchDeleteRunnable for the given tracks inside a ProgressTaskDialog that shows the
     * deleting message.
     */
    final void deleteTracks(ArrayList tracks, String itemName) {
        ProgressTaskDialog dlg = new ProgressTaskDialog(getActivity(), new SearchDeleteRunnable(this, tracks, itemName));
        dlg.setMessage(getString(R.string.deleting));
        dlg.startTask();
    }

    /**
     * Runs the current search again, so deleted tracks leave the results.
     */
    final void refreshResults() {
        fragment.search(fragment.getSearchEditText().getText().toString(), false);
    }

    /**
     * Delete is always hidden in the single-row popup and is handled only by onContextMenuItem.
     * Song and filename rows lose shuffle. All other rows lose rating and lyrics, and playlist
     * rows also lose tag editor and add-to-playlist.
     */
    public void prepareContextMenu(PopupMenu popupMenu, int position) {
        popupMenu.inflate(R.menu.contextmenu);
        Menu menu = popupMenu.getMenu();
        MenuItem delete = menu.findItem(R.id.contextmenu_delete);
        delete.setVisible(false);

        // Headers are compared with getString results, so they match only headers that addSection
        // named from the same strings.
        String sectionName = listAdapter.getSectionName(position);
        if (sectionName.equals(getString(R.string.filename)) || sectionName.equals(getString(R.string.song))) {
            menu.findItem(R.id.contextmenu_shuffle).setVisible(false);
        } else {
            menu.findItem(R.id.contextmenu_rating).setVisible(false);
            menu.findItem(R.id.contextmenu_show_lyrics).setVisible(false);
            if (sectionName.equals(getString(R.string.playlist))) {
                menu.findItem(R.id.contextmenu_tag_editor).setVisible(false);
                menu.findItem(R.id.contextmenu_add_to_playlist).setVisible(false);
            }
        }
    }

    /**
     * Resolves the row to its _id and section. Playlist rows use playlist_file_uri as a path and
     * support only enqueue, play, play next and shuffle, and only when the service exists and the
     * file is on disk; otherwise the method returns false. Other rows dispatch by menu id, and
     * each helper checks the service itself. Any exception is logged and reported as unhandled.
     */
    public boolean onContextItemSelected(int itemId, int position) {
        try {
            SeparatedListAdapter adapter = (SeparatedListAdapter) fragment.getListAdapter();
            Cursor adapterCursor = (Cursor) adapter.getItem(position);
            long id = adapterCursor.getLong(adapterCursor.getColumnIndex("_id"));
            String sectionName = adapter.getSectionName(position);
            if (sectionName.equals(getString(R.string.playlist))) {
                String filePath = adapterCursor.getString(adapterCursor.getColumnIndex("playlist_file_uri"));
                MusicService musicService = getMusicService();
                if (musicService != null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        switch (itemId) {
                            case R.id.contextmenu_enqueue:
                                musicService.enqueueFile(file);
                                return true;
                            case R.id.contextmenu_play:
                                playFile(musicService, file, false);
                                return true;
                            case R.id.contextmenu_play_next:
                                musicService.insertFile(file);
                                return true;
                            case R.id.contextmenu_shuffle:
                                playFile(musicService, file, true);
                                return true;
                            default:
                                break;
                        }
                    }
                }
            } else {
                switch (itemId) {
                    case R.id.contextmenu_add_to_playlist:
                        addToPlaylist(id, sectionName);
                        return true;
                    case R.id.contextmenu_enqueue:
                        enqueueItem(id, sectionName);
                        return true;
                    case R.id.contextmenu_play:
                        playItem(id, sectionName, false);
                        return true;
                    case R.id.contextmenu_play_next:
                        playNextItem(id, sectionName);
                        return true;
                    case R.id.contextmenu_rating:
                        showRatingDialog(id, sectionName);
                        return true;
                    case R.id.contextmenu_show_lyrics:
                        showLyrics(id, sectionName);
                        return true;
                    case R.id.contextmenu_shuffle:
                        playItem(id, sectionName, true);
                        return true;
                    case R.id.contextmenu_tag_editor:
                        openTagEditor(id, sectionName);
                        return true;
                    default:
                        break;
                }
            }

            return false;
        } catch (Exception e) {
            Logger.logException("SearchPresenter", e);
            return false;
        }
    }

    protected void addToPlaylist(long id, String sectionName) {
        if (getMusicService() == null) {
            return;
        }
        AddToPlaylistEvent.post(getActivity(), queryItems(id, sectionName));
    }

    /**
     * Uses the service's enqueueTracks, the same call playNextSelected makes, while plain enqueue
     * uses enqueueList.
     */
    public void playNextItem(long id, String sectionName) {
        MusicService musicService = getMusicService();
        if (musicService == null) return;

        musicService.enqueueTracks(queryItems(id, sectionName));
    }

    public void enqueueItem(long id, String sectionName) {
        if (getMusicService() != null) {
            ArrayList items = queryItems(id, sectionName);
            getMusicService().enqueueList(items);
        }
    }

    /**
     * With shuffle, mode 1 is set before the tracks are added, and resetShuffle and shuffleQueue
     * run on the filled queue. playFile uses the same order.
     */
    public void playItem(long id, String sectionName, boolean shuffle) {
        MusicService musicService = getMusicService();
        if (musicService == null) {
            return;
        }
        if (shuffle) {
            musicService.setShuffleMode(1);
        }
        ArrayList toPlay = queryItems(id, sectionName);
        musicService.addToQueue(toPlay);
        if (shuffle) {
            ActionHelper.resetShuffle(musicService);
            musicService.shuffleQueue();
        }
        if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
            ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
        }
    }

    /**
     * Only song and filename rows get a dialog; other rows are ignored. The bar starts at the
     * stored rating for the id, and the track's URI string goes to RatingDialogListener with the
     * id.
     */
    private void showRatingDialog(long id, String sectionName) {
        if (getMusicService() == null) {
            return;
        }
        if (sectionName.equals(getString(R.string.song)) || sectionName.equals(getString(R.string.filename))) {
            ThemedDialog dialog = new ThemedDialog(getActivity());
            View dialogView = ThemeHelper.inflate(getActivity(), R.layout.dialog_rating, null, false);
            RatingBar ratingBar = (RatingBar) ButterKnife.findById(dialogView, R.id.rating_bar);
            String trackInfo = DataManager.getInstance().getDatabase().getSelectionById(getActivity(), id).getUri().toString();
            ratingBar.setRating(DataManager.getInstance().getDatabase().getRating(id));
            dialog.setView(dialogView);
            dialog.setTitle(getString(R.string.rating));
            dialog.setPositiveButton(R.string.ok, new RatingDialogListener(this, ratingBar, id, trackInfo));
            dialog.setNegativeButton(R.string.cancel, new DismissClickListener(this));
            dialog.show();
        }
    }

    /**
     * For song and filename rows only, runs TrackCheckRunnable for the id behind a loading
     * progress dialog.
     */
    private void showLyrics(long id, String sectionName) {
        if (getMusicService() == null) {
            return;
        }
        if (sectionName.equals(getString(R.string.song)) || sectionName.equals(getString(R.string.filename))) {
            TrackCheckRunnable trackCheckRunnable = new TrackCheckRunnable(this, id);
            ProgressTaskDialog progressTaskDialog = new ProgressTaskDialog(getActivity(), trackCheckRunnable);
            progressTaskDialog.setMessage(getString(R.string.loading));
            progressTaskDialog.startTask();
        }
    }

    /**
     * Sets editor_type by section: album 2, artist or album artist 1, song or filename 3. Playlist
     * rows never reach this method because onContextItemSelected handles them in its own branch.
     */
    private void openTagEditor(long id, String sectionName) {
        if (getMusicService() == null) {
            return;
        }
        Intent editTag = new Intent(getActivity().getApplicationContext(), TagEditorActivity.class);
        if (sectionName.equals(getString(R.string.album))) {
            editTag.putExtra("editor_type", 2);
        } else if (sectionName.equals(getString(R.string.artist)) || sectionName.equals(getString(R.string.albumartist))) {
            editTag.putExtra("editor_type", 1);
        } else if (sectionName.equals(getString(R.string.song))) {
            editTag.putExtra("editor_type", 3);
        } else if (sectionName.equals(getString(R.string.filename))) {
            editTag.putExtra("editor_type", 3);
        }

        editTag.putExtra("item_id", id);
        fragment.startActivity(editTag);
    }

    /**
     * Multi-selection menu. It does not check the service itself; each branch does.
     */
    public boolean onContextMenuItem(MenuItem item, int[] selectedPositions) {
        switch (item.getItemId()) {
            case R.id.contextmenu_delete:
                deleteSelected(selectedPositions);
                return true;
            case R.id.contextmenu_add_to_playlist:
                addSelectedToPlaylist(selectedPositions);
                return true;
            case R.id.contextmenu_play:
                playSelected(selectedPositions);
                return true;
            case R.id.contextmenu_play_next:
                playNextSelected(selectedPositions);
                return true;
            case R.id.contextmenu_enqueue:
                enqueueSelected(selectedPositions);
                return true;
        }
        return false;
    }

    /**
     * Plays the first selected row and enqueues the rest in array order. Example: rows [2, 5, 9]
     * play 2, then enqueue 5 and 9. Each row goes through onContextItemSelected, so a failing row
     * is logged and the rest still run.
     */
    private void playSelected(int[] selectedPositions) {
        boolean first = true;
        for (int item : selectedPositions) {
            if (first) {
                onContextItemSelected(R.id.contextmenu_play, item);
                first = false;
            } else {
                onContextItemSelected(R.id.contextmenu_enqueue, item);
            }
        }
    }

    /**
     * Unlike playSelected, merges the tracks of all rows into one list and calls enqueueTracks
     * once. Null or empty results add nothing, and nothing is sent when the merged list is empty.
     * Playlist rows contribute nothing, since queryItems returns null for them.
     */
    private void playNextSelected(int[] selectedPositions) {
        if (getMusicService() == null) {
            return;
        }
        SeparatedListAdapter adapter = (SeparatedListAdapter) fragment.getListAdapter();
        ArrayList tmpItems = new ArrayList();

        for (int item : selectedPositions) {
            Cursor adapterCursor = (Cursor) adapter.getItem(item);
            long id = adapterCursor.getLong(adapterCursor.getColumnIndex("_id"));
            String sectionName = adapter.getSectionName(item);

            ArrayList items = queryItems(id, sectionName);
            if (items != null && items.size() > 0) {
                tmpItems.addAll(items);
            }
        }

        if (tmpItems.size() > 0) {
            getMusicService().enqueueTracks(tmpItems);
        }

    }

    /**
     * Each row is enqueued separately, so playlist rows go in as files and other rows as their
     * tracks.
     */
    private void enqueueSelected(int[] selectedPositions) {
        for (int item : selectedPositions) {
            onContextItemSelected(R.id.contextmenu_enqueue, item);
        }
    }

    /**
     * Song and filename rows play according to preferences, and playlist rows play their file.
     * Album, artist and album-artist rows post a BundleEvent (2 for album, 1 for both artist
     * kinds) with the id under a section-specific key, then hide the keyboard. The method does
     * nothing before setResults has run, and exceptions are logged.
     */
    public void onItemClick(int position) {
        if (listAdapter == null) {
            return;
        }
        try {
            Cursor adapterCursor = (Cursor) listAdapter.getItem(position);
            long id = adapterCursor.getLong(adapterCursor.getColumnIndex("_id"));
            String sectionName = listAdapter.getSectionName(position);
            if (sectionName.equals(getString(R.string.song)) || sectionName.equals(getString(R.string.filename))) {
                onItemClickTrack(id);
            } else if (sectionName.equals(getString(R.string.playlist))) {
                String filePath = adapterCursor.getString(adapterCursor.getColumnIndex("playlist_file_uri"));
                onItemClickFile(filePath);
            } else {
                Bundle bundle = new Bundle();
                if (sectionName.equals(getString(R.string.album))) {
                    bundle.putLong("album_id", id);
                    BundleEvent.post(2, bundle);
                } else if (sectionName.equals(getString(R.string.artist))) {
                    bundle.putLong("artist_id", id);
                    BundleEvent.post(1, bundle);
                } else if (sectionName.equals(getString(R.string.albumartist))) {
                    bundle.putLong("albumartist_id", id);
                    BundleEvent.post(1, bundle);
                }
                fragment.hideKeyboard();
            }
        } catch (Exception e) {
            Logger.logException("SearchPresenter", e);
        }
    }

    /**
     * Looks up the track by id first and returns with an error log if none is found.
     * SelectionEvent.currentSelection() equal to 2 selects lib_song_onselect_playing, any other
     * value lib_song_onselect, both defaulting to "1". "1" calls playSource, "2" playNext and "3"
     * playTrack; any other value is only logged.
     */
    private void onItemClickTrack(long id) {
        Logger.logDebug("SearchPresenter", "onItemClickTrack()");
        TrackItem trackItem = DataManager.getInstance().getDatabase().getSelectionById(getActivity(), id);
        if (trackItem == null) {
            Logger.logError("SearchPresenter", "Cannot find valid uri for id = " + id);
            return;
        }
        MusicService musicService = getMusicService();
        if (musicService != null) {
            String selection = SelectionEvent.currentSelection() == 2
                    ? PreferenceUtil.getString(getActivity(), "lib_song_onselect_playing", "1")
                    : PreferenceUtil.getString(getActivity(), "lib_song_onselect", "1");
            switch (selection) {
                case "1":
                    musicService.playSource(trackItem);
                    if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
                        ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
                        break;
                    }
                    break;
                case "2":
                    musicService.playNext(trackItem);
                    break;
                case "3":
                    musicService.playTrack(trackItem);
                    break;
                default:
                    Logger.logError("SearchPresenter", "Invalid preference for SONG_ONSELECT, doing nothing");
                    break;
            }
        } else {
            Logger.logWarning("SearchPresenter", "MusicService not found");
        }
    }

    /**
     * Does nothing if the service is unavailable or the playlist file is missing.
     */
    private void onItemClickFile(String filePath) {
        MusicService musicService = getMusicService();
        if (musicService != null) {
            File file = new File(filePath);
            if (file.exists()) {
                playFile(musicService, file, false);
            }
        }
    }

    /**
     * Shuffle mode is set before playFile and the queue is reshuffled after it. The toast names
     * the file.
     */
    private void playFile(MusicService musicService, File file, boolean shuffled) {
        if (shuffled) {
            musicService.setShuffleMode(1);
        }
        musicService.playFile(file);
        Toast.makeText(getActivity().getApplicationContext(), String.format(getString(R.string.playing_toast), file.getName()),
                Toast.LENGTH_SHORT).show();

        if (shuffled) {
            ActionHelper.resetShuffle(musicService);
            musicService.shuffleQueue();
        }

        if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
            ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
        }
    }

    /**
     * Categories opens a multi-select stored under search_categories_v2 with default "1,2,3,5",
     * and reset clears the adapter and the text. Any other id reruns the search with the current
     * text, drops focus and returns false, leaving the item unconsumed.
     */
    public boolean onSearchMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search_categories:
                new MultiSelectDialog(getActivity(), "search_categories_v2", "1,2,3,5",
                        R.string.pref_search_categories_title, R.array.pref_search_categories_entries,
                        R.array.pref_search_categories_values).showDialog();
                return true;
            case R.id.menu_search_reset:
                fragment.setListAdapter(null);
                fragment.getSearchEditText().setText("");
                return true;
            default:
                fragment.hideKeyboard();
                EditText searchText = fragment.getSearchEditText();
                String searchQuery = searchText.getText().toString();
                fragment.search(searchQuery, false);
                searchText.clearFocus();
                return false;
        }
    }

    /**
     * Builds a new adapter on every call. Sections are added in the fixed order artist (1), album
     * artist (5), album (2), song (3), filename (4), playlist (6), and keys absent from the cache
     * are skipped.
     */
    public void setResults(CursorCache cursorCache) {
        this.listAdapter = new SeparatedListAdapter(ThemeManager.getInstance().getContext(), R.layout.listitem_search_header);
        if (cursorCache.containsKey(1)) {
            addSection(1, cursorCache);
        }
        if (cursorCache.containsKey(5)) {
            addSection(5, cursorCache);
        }
        if (cursorCache.containsKey(2)) {
            addSection(2, cursorCache);
        }
        if (cursorCache.containsKey(3)) {
            addSection(3, cursorCache);
        }
        if (cursorCache.containsKey(4)) {
            addSection(4, cursorCache);
        }
        if (cursorCache.containsKey(6)) {
            addSection(6, cursorCache);
        }
        fragment.setListAdapter(listAdapter);
    }

    /**
     * The key chooses the localized header. Playlists get a PlaylistsAdapter, which receives the
     * row listener in its constructor; other keys get an adapter from LibraryAdapterFactory, and
     * MultiCursorAdapter results get the listener afterwards. A key mapped to null still adds a
     * section with a null name and a null adapter.
     */
    private void addSection(Integer key, CursorCache cursorCache) {
        String name = null;
        BaseAdapter adapter = null;
        CursorHolder holder = (CursorHolder) cursorCache.get(key);
        if (holder != null) {
            switch (key.intValue()) {
                case 1:
                    name = getString(R.string.artist);
                    break;
                case 2:
                    name = getString(R.string.album);
                    break;
                case 3:
                    name = getString(R.string.song);
                    break;
                case 4:
                    name = getString(R.string.filename);
                    break;
                case 5:
                    name = getString(R.string.albumartist);
                    break;
                case 6:
                    name = getString(R.string.playlist);
                    adapter = new PlaylistsAdapter(ThemeManager.getInstance().getContext(), holder.getCursor(), 0,
                            tagClickListener);
                    break;
            }
            if (adapter == null) {
                adapter = LibraryAdapterFactory.createAdapter(getActivity().getApplicationContext(), holder);
            }
        }
        if (adapter instanceof MultiCursorAdapter) {
            ((MultiCursorAdapter) adapter).setOnItemClickListener(tagClickListener);
        }
        this.listAdapter.addSection(name, adapter);
    }

    /**
     * Album, artist and album artist return all of their songs; song and filename return the
     * single track with that id. Any other section, playlist included, returns null rather than an
     * empty list.
     */
    public ArrayList queryItems(long id, String sectionName) {
        ArrayList arrayList = null;
        LibraryDatabase database = DataManager.getInstance().getDatabase();
        if (sectionName.equals(getString(R.string.album))) {
            arrayList = database.getSongs(getActivity(), TrackQuery.byAlbum(getActivity(), id));
        } else if (sectionName.equals(getString(R.string.artist))) {
            arrayList = database.getSongs(getActivity(), TrackQuery.byArtist(getActivity(), id));
        } else if (sectionName.equals(getString(R.string.albumartist))) {
            arrayList = database.getSongs(getActivity(), TrackQuery.byAlbumArtist(getActivity(), id));
        } else if (sectionName.equals(getString(R.string.song)) || sectionName.equals(getString(R.string.filename))) {
            arrayList = database.getSongs(getActivity(), TrackQuery.byTrackId(getActivity(), id));
        }
        return arrayList;
    }
}
