package prirelor.gmmp.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.StaleDataException;
import android.preference.PreferenceManager;
import android.support.v4.content.Loader;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import prirelor.gmmp.activities.ImageSelectorActivity;
import prirelor.gmmp.activities.TagEditorActivity;
import prirelor.gmmp.adapters.CompositeSectionAdapter;
import prirelor.gmmp.adapters.HeaderAdapter;
import prirelor.gmmp.adapters.MultiCursorAdapter;
import prirelor.gmmp.adapters.SeparatedListAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.ActionHelper;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.LibraryAdapterFactory;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.query.TrackQuery;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.AddToPlaylistEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.fragments.MusicLibraryFragment;
import prirelor.gmmp.fragments.NowPlayingFragment;
import prirelor.gmmp.loaders.LibraryLoaderInfo;
import prirelor.gmmp.loaders.LibraryLoaderResult;
import prirelor.gmmp.loaders.MusicLibraryLoader;
import prirelor.gmmp.theme.ThemedDialog;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.ViewUtil;
import prirelor.gmmp.views.ProgressTaskDialog;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Presenter for the library list. The queries below show the loader category ids: 0 is genre, 1 is
 * artist, 2 is album and 3 is song. libraryType is the level the browser starts at. The presenter
 * owns the optional header-row wrapper adapter and a stack of album header views used when
 * navigating back.
 */
public class LibraryPresenter extends BasePresenter {
    LinearLayout m_HeaderView;
    View albumArtView;
    MusicLibraryFragment fragment;
    private Stack headerStack;
    private long genreId;
    private long albumId;
    private long songId;
    private int libraryType;
    private SeparatedListAdapter headerAdapter;
    private MultiCursorAdapter contentAdapter;
    private Long headerId;
    private int viewType;
    private View.OnClickListener itemClickListener;

    public LibraryPresenter(MusicLibraryFragment fragment, int libraryType) {
        super(fragment.getActivity());

        // -1 means nothing is selected at that level. selectLevel clears the deeper ids whenever a
        // shallower one changes.
        genreId = -1;
        albumId = -1;
        songId = -1;
        // -2 differs from every id passed to showHeader, including -1, which means "restore". So
        // the first showHeader call is never skipped as a repeat.
        headerId = -2L;
        viewType = -1;
        itemClickListener = new LibraryItemMenuClickListener(this);

        // Must run before m_HeaderView is used below, since this is what assigns the field.
        ButterKnife.inject(this, fragment.getView());

        headerStack = new Stack();

        this.fragment = fragment;
        this.libraryType = libraryType;

        // Initialize view stuff
        m_HeaderView.setVisibility(View.GONE);
    }

    @Override
    public void detach() {
        // After this, showHeader and resetHeaders must not be called, because headerStack becomes
        // null.
        super.detach();

        ButterKnife.reset(this);

        fragment = null;

        // Sentinels are restored so that a later header request is never mistaken for a repeat of
        // the old one.
        headerId = -2L;
        viewType = -1;

        headerStack = null;

        // The old wrapper is reset before it is dropped, the same way onLoadFinished does it
        // before replacing it.
        if (headerAdapter != null) {
            headerAdapter.reset();
        }

        headerAdapter = null;
        contentAdapter = null;

        albumArtView = null;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long value) {
        albumId = value;
    }

    public long getGenreId() {
        return genreId;
    }

    public void setGenreId(long value) {
        genreId = value;
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(long value) {
        songId = value;
    }

    /**
     * Results whose category is not the fragment's current click stage are dropped and not cached.
     * If the fragment already shows contentAdapter for this stage, the cursor is swapped in place.
     * Otherwise a new adapter, and possibly a new header wrapper, is built. Every exception is
     * logged and swallowed, so a failed load leaves the previous list on screen.
     */
    public void onLoadFinished(Loader loader, LibraryLoaderResult result) {
        try {
            if (result == null) {
                Logger.error("LibraryPresenter", "MusicLibraryLoader.Result is null");
                return;
            }

            // Extract the extra information for this loader
            LibraryLoaderInfo loaderInfo = ((MusicLibraryLoader) loader).getInfo();
            int loaderId = loaderInfo.getCategory();

            // Check if this is the id of the current view
            if (loaderId == fragment.getClickStage()) {
                // showHeader ignores the call when the artist id and category repeat the last
                // request.
                showHeader(loaderInfo.getArtistId(), loaderId);

                // Retrieve the adapter at this loader id
                MultiCursorAdapter currentAdapter = fragment.getAdapter(loaderId);

                // Check if fragment adapter and current content adapter are equal
                if ((currentAdapter != null) && (contentAdapter == currentAdapter)) {
                    // Lock the fastscroll during the update
                    ViewUtil.disableFastScroll(fragment.getListView());

                    // Update current adapter with new data
                    currentAdapter.setSectionProvider(result.adapter);
                    // Section provider and cursor come from the same result and are replaced
                    // together. Fast scroll stays off until both are in.
                    currentAdapter.swapCursor(result.source.getCursor());

                    // The wrapper holds the content adapter as one of its sections, so it has to
                    // be told separately that the row counts changed.
                    if (headerAdapter != null) {
                        headerAdapter.notifyDataSetChanged();
                    }

                    // Unlock the fastscroll
                    ViewUtil.enableFastScroll(fragment.getListView());
                }
                else {
                    // Create a new adapter and listen to item clicks
                    MultiCursorAdapter newAdapter = LibraryAdapterFactory.createAdapter(
                            getActivity().getApplicationContext(), result.source);

                    // Must be stored before createHeaderAdapter runs, because that method reads
                    // fragment.getAdapter(loaderId) for its content section.
                    fragment.setAdapter(loaderId, newAdapter);
                    newAdapter.setSectionProvider(result.adapter);
                    newAdapter.setOnItemClickListener(itemClickListener);

                    // Create the combined adapter of the header and content adapter
                    if (headerAdapter != null) {
                        // The old wrapper is reset before it is replaced.
                        headerAdapter.reset();
                    }

                    // Null when no header rows are enabled for this level. In that case the
                    // content adapter is set on the list directly.
                    headerAdapter = createHeaderAdapter(loaderId);

                    if (headerAdapter != null) {
                        applyListAdapter(headerAdapter);
                    }
                    else {
                        applyListAdapter(newAdapter);
                    }

                    // Restore the list scroll state for this position
                    fragment.restoreScrollState(loaderId);

                    // Recorded last, so the next result for the same stage takes the in-place swap
                    // branch.
                    contentAdapter = newAdapter;
                }
            }
        }
        catch (Exception ex) {
            Logger.exception("LibraryPresenter", ex);
        }
    }

    /**
     * An id of -1 pops the previous header back. Any other id pushes the current header. At song
     * level, when the browser did not start at songs, it also inflates an album header and fills
     * it on a background thread. id must not be null: the -1 comparison unboxes it. With
     * lib_song_show_album_info off, the header stays hidden and the stack is untouched.
     */
    public void showHeader(Long id, int type) {
        // Check if value is the same; skip if equal
        if ((headerId.equals(id)) && (viewType == type)) {
            return;
        }

        Activity activity = getActivity();

        // Stored before the preference check, so repeating this request stays skipped even when
        // nothing was shown.
        headerId = id;
        viewType = type;

        // Hidden first. It is shown again at the end only if a header view ended up in it.
        m_HeaderView.setVisibility(View.GONE);
        // Cleared so that albumArtView only ever points at art inside the header currently shown.
        albumArtView = null;

        if (PreferenceUtil.getBoolean(activity, "lib_song_show_album_info", true)) {
            // An id of -1 restores the previous header
            View headerView = null;

            if (id == -1) {
                // Check if there is another header to retrieve
                if (headerStack.size() > 0) {
                    // Retrieve header
                    headerView = (View) headerStack.pop();
                }

                m_HeaderView.removeAllViews();

                if (headerView != null) {
                    m_HeaderView.addView(headerView);
                }
            }
            else {
                // Check if there is an existing header present
                if (m_HeaderView.getChildCount() > 0) {
                    // Every branch clears the container before adding a view, so it holds at most
                    // one child. Saving child 0 saves the whole header.
                    View headerPrevious = m_HeaderView.getChildAt(0);

                    // Push header onto stack
                    headerStack.push(headerPrevious);
                }

                m_HeaderView.removeAllViews();

                // The album header appears only at song level, and not in a library that starts at
                // songs.
                if ((type == 3) && (libraryType != 3)) {
                    try {
                        View inflatedView = ThemeHelper.inflate(getActivity(), R.layout.view_library_song_header, m_HeaderView, true);

                        TextView albumText = (TextView) ButterKnife.findById(inflatedView, R.id.library_song_header_album);
                        TextView artistText = (TextView) ButterKnife.findById(inflatedView, R.id.library_song_header_artist);
                        ImageView albumArt = (ImageView) ButterKnife.findById(inflatedView, R.id.library_song_header_art);
                        TextView yearText = (TextView) ButterKnife.findById(inflatedView, R.id.library_song_header_year);

                        // AlbumInfoLoader receives these views directly and fills them from its
                        // own thread after this method returns.
                        albumArtView = albumArt;

                        // Listen to clicks
                        albumArt.setOnClickListener(itemClickListener);

                        // Start thread to load information
                        new Thread(new AlbumInfoLoader(this, activity, id, inflatedView, albumText, artistText, yearText, albumArt)).start();

                        headerView = inflatedView;
                    }
                    catch (Exception ex) {
                        // If inflation fails, the header stays empty and hidden. The previous
                        // header is already on the stack.
                        Logger.exception("LibraryPresenter", ex);
                    }
                }
            }

            // Check if a header view is present
            if (headerView != null) {
                m_HeaderView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the "all albums" and "all songs" rows shown above the content list. Each row has its
     * own preference, defaulting on. Example: in a library starting at genres (0), the artist
     * level (1) gets up to two rows and the album level (2) gets up to one. Returns null when
     * there are no rows, and callers treat null as "no header".
     */
    public SeparatedListAdapter createHeaderAdapter(int loaderId) {
        // Create an array list to hold the values of the text
        ArrayList headerList = new ArrayList();

        // Get access to preferences
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        // Check which preference should be used to determine
        // whether or not to add the list items to the header
        if (loaderId != libraryType) {
            // Only libraries starting at genres or artists get rows below their own level. Other
            // starting types add none there.
            switch (libraryType) {
                case 0:
                    switch (loaderId) {
                        // Determine if showing artists
                        case 1:
                            // Determine whether or not this should be added
                            if (prefs.getBoolean("lib_genre_all_albums_list_item", true)) {
                                // Add the heading
                                headerList.add(getString(R.string.all_albums));
                            }

                            if (prefs.getBoolean("lib_genre_all_songs_list_item", true)) {
                                // Add the heading
                                headerList.add(getString(R.string.all_songs));
                            }
                            break;
                        case 2:
                            // Determine whether or not this should be added
                            if (prefs.getBoolean("lib_artist_all_songs_list_item", true)) {
                                // Add the heading
                                headerList.add(getString(R.string.all_songs));
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                case 1:
                    switch (loaderId) {
                        case 2:
                            // Determine whether or not this should be added
                            if (prefs.getBoolean("lib_artist_all_songs_list_item", true)) {
                                // Add the heading
                                headerList.add(getString(R.string.all_songs));
                            }
                            break;
                    }
                    break;
            }
        }
        else {
            // Determine whether or not this should be added
            if (prefs.getBoolean("lib_song_all_songs_list_item", true)) {
                // At its own level, only a library starting at songs gets an "all songs" row.
                if (loaderId == 3) {
                    // Add the heading
                    headerList.add(getString(R.string.all_songs));
                }
            }
        }

        // Check if there are any values to add
        if (headerList.size() > 0) {
            // Return the combined adapter
            SeparatedListAdapter headerAdapter = new CompositeSectionAdapter();
            // The section names "Header" and "Content" are compared as literal strings in
            // onItemClick, handleContextItem and isContentItem. Renaming them breaks click
            // dispatch.
            headerAdapter.addSection("Header", new HeaderAdapter(getActivity(), headerList, itemClickListener));
            // This is the same adapter instance the fragment holds, so swapping its cursor also
            // updates this wrapper.
            headerAdapter.addSection("Content", fragment.getAdapter(loaderId));
            return headerAdapter;
        }

        return null;
    }

    private void applyListAdapter(ListAdapter targetAdapter) {
        // Lock the fastscroll while setting the adapter
        ListView listView = fragment.getListView();

        ViewUtil.disableFastScroll(listView);

        // Fast scroll is off while the adapter changes and is turned back on right after.
        fragment.setListAdapter(targetAdapter);

        ViewUtil.enableFastScroll(listView);
    }

    /**
     * Handles the multi-select action bar. selectedItems are positions in the content adapter.
     * Returns false for item ids it does not handle.
     */
    public boolean handleSelectionMenu(int loaderId, MenuItem item, int[] selectedItems) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.contextmenu_enqueue:
                enqueueSelection(loaderId, selectedItems);
                break;
            case R.id.contextmenu_delete:
                deleteSelection(loaderId, selectedItems);
                break;
            case R.id.contextmenu_add_to_playlist:
                addSelectionToPlaylist(loaderId, selectedItems);
                break;
            case R.id.contextmenu_play_next:
                playNextSelection(loaderId, selectedItems);
                break;
            case R.id.contextmenu_play:
                playSelection(loaderId, selectedItems);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * The first selected item replaces the queue and the rest are appended, so playback follows
     * the selection order. An empty selection plays nothing.
     */
    private void playSelection(int loaderId, int[] selectedItems) {
        MusicService mService = getMusicService();

        if (mService == null) {
            return;
        }

        MultiCursorAdapter adapter = fragment.getAdapter(loaderId);

        if (adapter == null) {
            return;
        }

        boolean hasReset = false;

        for (int pos : selectedItems) {
            // Get the item for the selected id
            Cursor cursorItem = (Cursor) adapter.getItem(pos);
            // The cursor returned by getItem is read at whatever position it is at, so it is moved
            // to the selected row explicitly before reading.
            cursorItem.moveToPosition(pos);

            // Retrieve the list of uri for the list of id's
            ArrayList trackList = getTracksForItem(loaderId, cursorItem);

            if (!hasReset) {
                mService.addToQueue(trackList);
                hasReset = true;
            }
            else {
                mService.enqueueList(trackList);
            }
        }

        // Check if we need to show now playing ui
        if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
            ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
        }
    }

    /**
     * All tracks are gathered into one list so they go in a single playNextList call, and no call
     * is made when the list is empty.
     */
    private void playNextSelection(int loaderId, int[] selectedItems) {
        MusicService mService = getMusicService();

        if (mService == null) {
            return;
        }

        MultiCursorAdapter adapter = fragment.getAdapter(loaderId);

        if (adapter == null) {
            return;
        }

        // Create an empty collection
        ArrayList trackList = new ArrayList();

        // Loop through each index to retrieve the items
        for (int pos : selectedItems) {
            // Get the item for the selected id
            Cursor cursorItem = (Cursor) adapter.getItem(pos);
            cursorItem.moveToPosition(pos);

            // Retrieve the list of uri for the list of id's
            trackList.addAll(getTracksForItem(loaderId, cursorItem));
        }

        // Check if there are any items to add
        if (trackList.size() > 0) {
            // Play all the values next
            mService.enqueueTracks(trackList);
        }
    }

    /**
     * One enqueueList call per selected item, in selection order.
     */
    private void enqueueSelection(int loaderId, int[] selectedItems) {
        MusicService mService = getMusicService();

        if (mService == null) {
            return;
        }

        MultiCursorAdapter adapter = fragment.getAdapter(loaderId);

        if (adapter == null) {
            return;
        }

        // Loop through each index to retrieve the items
        for (int pos : selectedItems) {
            // Get the item for the selected id
            Cursor cursorItem = (Cursor) adapter.getItem(pos);
            cursorItem.moveToPosition(pos);

            // Retrieve the list of uri for the list of id's
            ArrayList trackList = getTracksForItem(loaderId, cursorItem);

            // Enqueue all the values
            mService.enqueueList(trackList);
        }
    }

    /**
     * Needs no music service. The event is posted even when the list is empty.
     */
    private void addSelectionToPlaylist(int loaderId, int[] selectedItems) {
        MultiCursorAdapter adapter = fragment.getAdapter(loaderId);

        if (adapter == null) {
            return;
        }

        // Create an empty list
        ArrayList trackList = new ArrayList();

        // Loop through each index to retrieve the items
        for (int pos : selectedItems) {
            // Get the item for the selected id
            Cursor cursorItem = (Cursor) adapter.getItem(pos);
            cursorItem.moveToPosition(pos);

            // Retrieve the list of uri for the list of id's
            trackList.addAll(getTracksForItem(loaderId, cursorItem));
        }

        // Post event to add items to playlist
        AddToPlaylistEvent.post(getActivity(), trackList);
    }

    /**
     * The label comes from the category and stays empty for an unknown loader id. Tracks are
     * collected before the confirmation dialog, so "yes" deletes the set as it was when the menu
     * was used.
     */
    private void deleteSelection(int loaderId, int[] selectedItems) {
        MultiCursorAdapter adapter = fragment.getAdapter(loaderId);

        if (adapter == null) {
            return;
        }

        String mItemName = "";

        // Determine the name of the items to delete
        switch (loaderId) {
            case 2:
                mItemName = getString(R.string.albums);
                break;
            case 0:
                mItemName = getString(R.string.genres);
                break;
            case 3:
                mItemName = getString(R.string.songs);
                break;
            case 1:
                mItemName = getString(R.string.artists);
                break;

            default:
                break;
        }

        // Create list to store all the uri values
        ArrayList trackList = new ArrayList();

        for (int pos : selectedItems) {
            // Get the item for the selected id
            Cursor cursorItem = (Cursor) adapter.getItem(pos);
            cursorItem.moveToPosition(pos);

            // Retrieve the list of uri for the list of id's
            trackList.addAll(getTracksForItem(loaderId, cursorItem));
        }

        // Check if ok button should not be shown
        if (PreferenceUtil.getBoolean(getActivity(), "browser_delete_without_confirmation", false)) {
            // With this preference on, deletion starts immediately and no dialog is shown.
            deleteList(trackList, mItemName);
        }
        else {
            final ThemedDialog builder = new ThemedDialog(getActivity());
            builder.setTitle(getString(R.string.delete));
            builder.setMessage(String.format(getString(R.string.delete_warning), mItemName));

            final String deleteName = mItemName;
            builder.setPositiveButton(R.string.comp_yes, new LibraryDeleteConfirmListener(this, trackList, deleteName));
            builder.setNegativeButton(R.string.comp_no, null);
            builder.show();
        }
    }

    /**
     * Reads the "_id" column of the cursor's current row, so the caller must position it first.
     * Returns null for an unknown loader id, and callers pass that on unchecked.
     */
    public ArrayList getTracksForItem(int loaderId, Cursor cursorItem) {
        Logger.debug("LibraryPresenter", "Getting uri list from context menu selection");

        // Retrieve the library database
        LibraryDatabase database = DataManager.getInstance().getDatabase();
        ArrayList trackList = null;

        // Get the item id
        long itemId = cursorItem.getLong(cursorItem.getColumnIndex("_id"));

        // Select the query by the type of the item
        switch (loaderId) {
            case 0: {
                trackList = database.getSongs(getActivity(), TrackQuery.byGenre(getActivity(), itemId));
                break;
            }
            case 1: {
                // Check if this is an album artist
                if (fragment.isShowingAlbumArtists()) {
                    trackList = database.getSongs(getActivity(), TrackQuery.byAlbumArtist(getActivity(), itemId));
                }
                else {
                    trackList = database.getSongs(getActivity(), TrackQuery.byArtist(getActivity(), itemId));
                }
                break;
            }
            case 2: {
                if (!(fragment.isShowingAlbumArtists()) && (albumId != -1)) {
                    trackList = database.getSongs(getActivity(), TrackQuery.byArtistAndAlbum(getActivity(), albumId, itemId));
                }
                else {
                    trackList = database.getSongs(getActivity(), TrackQuery.byAlbum(getActivity(), itemId));
                }
                break;
            }
            case 3: {
                trackList = DataManager.getInstance().getDatabase().getSongs(getActivity(), TrackQuery.byTrackId(getActivity(), itemId));
                break;
            }
            default: {
                break;
            }
        }

        return trackList;
    }

    /**
     * Deletion runs as a task behind a progress dialog.
     */
    final void deleteList(ArrayList trackList, String itemName) {
        // Create task to delete tracks
        ProgressTaskDialog dlg = new ProgressTaskDialog(getActivity(),
                new LibraryDeleteRunnable(this, trackList, itemName));
        dlg.setMessage(getString(R.string.deleting));
        dlg.startTask();
    }

    /**
     * Header rows get the limited menu. The album level and the opened-album sentinel get the
     * album menu, with delete hidden for the sentinel. Rating and lyrics stay only on song rows.
     * Shuffle is hidden for songs in a library that starts at songs.
     */
    public void inflateContextMenu(int loaderId, PopupMenu popup, int mSelectedPosition) {
        if ((headerAdapter != null) && (headerAdapter.getSectionName(mSelectedPosition).equals("Header"))) {
            popup.inflate(R.menu.contextmenu_limited);
        }
        else if ((loaderId == 2) || (mSelectedPosition == -748932)) {
            popup.inflate(R.menu.contextmenu_album);

            if (mSelectedPosition == -748932) {
                popup.getMenu().findItem(R.id.contextmenu_delete).setVisible(false);
            }
        }
        else {
            popup.inflate(R.menu.contextmenu);

            if ((loaderId == 3) && (libraryType == 3)) {
                popup.getMenu().findItem(R.id.contextmenu_shuffle).setVisible(false);
            }
            else if (loaderId != 3) {
                popup.getMenu().findItem(R.id.contextmenu_rating).setVisible(false);
                popup.getMenu().findItem(R.id.contextmenu_show_lyrics).setVisible(false);
            }
        }
    }

    /**
     * Turns a list position into a content position, then dispatches. Header rows support only the
     * "all" actions. Cursor errors raised when a newer load closed or replaced the data while the
     * menu was open return false.
     */
    public boolean handleContextItem(int loaderId, MenuItem item, int mPositionIndex) {
        boolean result = true;

        try {
            String sectionName = "Content";
            // -748932 stands for the currently opened album instead of a list position
            int contentPosition = -748932;

            // Check if this header items are available
            if (mPositionIndex != -748932) {
                if (headerAdapter != null) {
                    // With header rows present, the list position counts those rows too, so it is
                    // mapped into the content section.
                    contentPosition = headerAdapter.getSectionPosition(mPositionIndex);
                    sectionName = headerAdapter.getSectionName(mPositionIndex);
                }
                else {
                    // Without a header, list positions and content positions are the same.
                    contentPosition = mPositionIndex;
                }
            }

            // Check if clicked within the content area.
            if (sectionName.equals("Content")) {
                // Note the mapping used here: "play next" calls playItem, and "enqueue" calls
                // playItemNext.
                switch (item.getItemId()) {
                    case R.id.contextmenu_play_next:
                        playItem(loaderId, contentPosition);
                        break;
                    case R.id.contextmenu_enqueue:
                        playItemNext(loaderId, contentPosition);
                        break;
                    case R.id.contextmenu_show_lyrics:
                        showLyrics(loaderId, contentPosition);
                        break;
                    case R.id.contextmenu_play:
                        contextMenuPlay(loaderId, contentPosition, false);
                        break;
                    case R.id.contextmenu_shuffle:
                        contextMenuPlay(loaderId, contentPosition, true);
                        break;
                    case R.id.contextmenu_album_art:
                        openAlbumArtSelector(loaderId, contentPosition);
                        break;
                    case R.id.contextmenu_rating:
                        rateItem(loaderId, contentPosition);
                        break;
                    case R.id.contextmenu_tag_editor:
                        openTagEditor(loaderId, contentPosition);
                        break;
                    case R.id.contextmenu_add_to_playlist:
                        addItemToPlaylist(loaderId, contentPosition);
                        break;
                    case R.id.contextmenu_delete:
                        deleteItem(loaderId, contentPosition);
                        break;
                    default:
                        result = false;
                        break;
                }
            }
            else {
                // Header rows act on the whole current level, not on a single row.
                switch (item.getItemId()) {
                    case R.id.contextmenu_play_next:
                        playAllNext(loaderId);
                        break;
                    case R.id.contextmenu_enqueue:
                        enqueueAll(loaderId);
                        break;
                    case R.id.contextmenu_play:
                        playAll(loaderId);
                        break;
                    case R.id.contextmenu_add_to_playlist:
                        addAllToPlaylist(loaderId);
                        break;
                    default:
                        result = false;
                        break;
                }
            }
        }
        catch (IllegalStateException ex) {
            Logger.exception("LibraryPresenter", ex);
            result = false;
        }
        catch (StaleDataException ex) {
            Logger.exception("LibraryPresenter", ex);
            result = false;
        }

        return result;
    }

    /**
     * With shuffle on, the mode is switched before the list is loaded, and resetShuffle and
     * startPlayback run afterwards. If the service is missing, nothing happens at all.
     */
    private void contextMenuPlay(int loaderId, int mSelectedPosition, boolean shuffle) {
        Logger.debug("LibraryPresenter", "onContextMenuPlay()");

        MusicService mService = getMusicService();

        if (mService == null) {
            return;
        }

        if (shuffle) {
            mService.setShuffleMode(1);
        }

        MultiCursorAdapter adapter = fragment.getAdapter(loaderId);

        if (adapter == null) {
            return;
        }

        Cursor cursor = (Cursor) adapter.getItem(mSelectedPosition);

        // The sentinel plays every track of the opened album rather than a list row.
        if (mSelectedPosition == -748932) {
            ArrayList items = getCurrentItems();
            mService.addToQueue(items);

            recordSelection(songId);
        }
        else {
            // A song tapped inside an album, in a library not started at songs, plays the whole
            // list from that row while lib_song_onplay_fullalbum is on (its default).
            if ((loaderId == 3) && (libraryType != 3) && PreferenceUtil.getBoolean(mService, "lib_song_onplay_fullalbum", true)) {
                playFullAlbum(mService, mSelectedPosition, cursor);
            }
            else {
                ArrayList items = getTracksForItem(loaderId, cursor);
                mService.addToQueue(items);

                // Store if playing an album
                if (loaderId == 2) {
                    recordSelection(songId);
                }
            }
        }

        if (shuffle) {
            ActionHelper.resetShuffle(mService);
            mService.shuffleQueue();
        }

        // Check if we need to show now playing ui
        if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
            ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
        }
    }

    /**
     * Inserts the tracks after the current one through playNextList. Unlike contextMenuPlay, it
     * has no null checks, so the service and adapter must exist.
     */
    private void playItem(int loaderId, int mSelectedPosition) {
        ArrayList items = null;

        if (mSelectedPosition == -748932) {
            items = getCurrentItems();
            recordSelection(songId);
        }
        else {
            MultiCursorAdapter adapter = fragment.getAdapter(loaderId);
            Cursor cursorItem = (Cursor) adapter.getItem(mSelectedPosition);

            items = getTracksForItem(loaderId, cursorItem);

            // Check if we should record this
            if (loaderId == 2) {
                recordSelection(songId);
            }
        }

        MusicService mService = getMusicService();
        mService.enqueueTracks(items);
    }

    /**
     * Appends the tracks to the end of the queue through enqueueList. It is bound to the enqueue
     * menu item.
     */
    private void playItemNext(int loaderId, int mSelectedPosition) {
        ArrayList items = null;

        if (mSelectedPosition == -748932) {
            items = getCurrentItems();
            recordSelection(songId);
        }
        else {
            MultiCursorAdapter adapter = fragment.getAdapter(loaderId);

            Cursor cursorItem = (Cursor) adapter.getItem(mSelectedPosition);

            items = getTracksForItem(loaderId, cursorItem);

            // Record selection
            if (loaderId == 2) {
                recordSelection(songId);
            }
        }

        MusicService mService = getMusicService();
        mService.enqueueList(items);
    }

    /**
     * For the sentinel, songId is used, which holds the id of the album opened at song level.
     */
    private void openAlbumArtSelector(int loaderId, int mSelectedPosition) {
        // Check if this is a artist or album filter
        long itemId;

        if (mSelectedPosition == -748932) {
            itemId = songId;
        }
        else {
            // Get the adapter from the id
            MultiCursorAdapter adapter = fragment.getAdapter(loaderId);

            // Get the item at this index
            itemId = adapter.getItemId(mSelectedPosition);
        }

        // Create intent to start album art search activity.
        Intent searchIntent = new Intent(getActivity().getApplicationContext(), ImageSelectorActivity.class);
        // SINGLE_TOP reuses the selector if it is already on top instead of stacking a second one.
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        searchIntent.putExtra("album_id", itemId);

        fragment.startActivity(searchIntent);
    }

    /**
     * editor_type is the loader category for list rows, and 2 (album) for the opened-album
     * sentinel.
     */
    private void openTagEditor(int loaderId, int mSelectedPosition) {
        // Retrieve the id
        long itemId;

        // Create intent for tag editor activity
        Intent tagIntent = new Intent(getActivity().getApplicationContext(), TagEditorActivity.class);

        // Get the item id and editor type
        if (mSelectedPosition == -748932) {
            itemId = songId;
            tagIntent.putExtra("editor_type", 2);
        }
        else {
            // Get the adapter from the id
            MultiCursorAdapter adapter = fragment.getAdapter(loaderId);

            // Get the item's id at this position
            itemId = adapter.getItemId(mSelectedPosition);

            tagIntent.putExtra("editor_type", loaderId);
        }

        // Add id
        tagIntent.putExtra("item_id", itemId);

        // Start the activity
        fragment.startActivity(tagIntent);
    }

    private void addItemToPlaylist(int loaderId, int mSelectedPosition) {

        ArrayList items = null;

        if (mSelectedPosition == -748932) {
            items = getCurrentItems();
        }
        else {
            // Get the adapter from the library adapter id
            MultiCursorAdapter adapter = fragment.getAdapter(loaderId);

            // Get the item at this position
            Cursor cursorItem = (Cursor) adapter.getItem(mSelectedPosition);

            // Get a list of track uri values for this item
            items = getTracksForItem(loaderId, cursorItem);
        }

        // Post event to add items to playlist
        AddToPlaylistEvent.post(getActivity(), items);
    }

    /**
     * The display name column depends on the category. It stays empty for an unknown loader id.
     */
    private void deleteItem(int loaderId, int mSelectedPosition) {
        // Get the adapter from id
        MultiCursorAdapter adapter = fragment.getAdapter(loaderId);

        // Get the item at this position
        Cursor cursorItem = (Cursor) adapter.getItem(mSelectedPosition);

        // Check which type the item is
        String itemName = "";

        switch (loaderId) {
            case 2: {
                itemName = cursorItem.getString(cursorItem.getColumnIndex("album"));
                break;
            }
            case 0: {
                itemName = cursorItem.getString(cursorItem.getColumnIndex("genre"));
                break;
            }
            case 1: {
                itemName = cursorItem.getString(cursorItem.getColumnIndex("artist"));
                break;
            }
            case 3: {
                itemName = cursorItem.getString(cursorItem.getColumnIndex("track_name"));
                break;
            }
        }

        // Create a list for all the track values
        ArrayList items = getTracksForItem(loaderId, cursorItem);

        // Check if ok button should not be shown
        if (PreferenceUtil.getBoolean(getActivity(), "browser_delete_without_confirmation", false)) {
            deleteList(items, itemName);
        }
        else {
            // Create the delete dialog
            final ThemedDialog builder = new ThemedDialog(getActivity());
            builder.setTitle(getString(R.string.delete));
            builder.setMessage(String.format(getString(R.string.delete_warning), itemName));

            // Create the listener for yes
            final String deleteName = itemName;
            builder.setPositiveButton(R.string.comp_yes, new LibraryDeleteDialogListener(this, items, deleteName));
            builder.setNegativeButton(R.string.comp_no, null);
            builder.show();
        }
    }

    /**
     * Only song rows can be rated. The dialog starts at the stored rating, and the track's file
     * path is passed on to the OK listener.
     */
    private void rateItem(final int loaderId, int mSelectedPosition) {
        if (loaderId == 3) {
            // Get the adapter from id
            MultiCursorAdapter adapter = fragment.getAdapter(loaderId);

            // Get the item at this position
            long itemId = adapter.getItemId(mSelectedPosition);

            ThemedDialog builder = new ThemedDialog(getActivity());
            View layout = ThemeHelper.inflate(getActivity(), R.layout.dialog_rating, null, false);

            RatingBar ratingBar = (RatingBar) ButterKnife.findById(layout, R.id.rating_bar);

            LibraryDatabase database = DataManager.getInstance().getDatabase();
            TrackItem track = database.getSelectionById(getActivity(), itemId);

            final String filePath = track.getUri().toString();

            ratingBar.setRating(database.getRating(itemId));

            // Set the view to the dialog and custom title
            builder.setView(layout);
            builder.setTitle(getString(R.string.rating));

            // Dialog button listeners
            builder.setPositiveButton(R.string.ok, new LibraryRatingDialogListener(this, ratingBar, itemId, filePath));
            builder.setNegativeButton(R.string.cancel, new LibraryDialogClickListener(this));
            builder.show();
        }
    }

    /**
     * Only for song rows. The lookup runs as a task behind a progress dialog.
     */
    private void showLyrics(final int loaderId, int mSelectedPosition) {
        if (loaderId == 3) {
            MultiCursorAdapter adapter = fragment.getAdapter(loaderId);

            if (adapter == null) {
                return;
            }

            long itemId = adapter.getItemId(mSelectedPosition);

            // Create task to show track
            ProgressTaskDialog dlg = new ProgressTaskDialog(getActivity(),
                    new ItemCheckRunnable(this, itemId));
            dlg.setMessage(getString(R.string.loading));
            dlg.startTask();
        }
    }

    /**
     * Tracks for the header-row actions. A library starting at artists asks the fragment for the
     * children of albumId. A library starting at songs, at its own level, gets every track.
     * Otherwise the genre's tracks are used, narrowed to albumId when one is set.
     */
    private ArrayList getItemsForType(int loaderId) {
        LibraryDatabase database = DataManager.getInstance().getDatabase();
        ArrayList items = null;

        // Check if the library type is an artist or album filter
        if (libraryType == 1) {
            items = getItemsForId(albumId);
        }
        else if ((libraryType == 3) && (loaderId == libraryType)) {
            items = database.getSongs(getActivity(), TrackQuery.allTracks(getActivity()));
        }
        else {
            // Check if album id is selected
            if (albumId != -1) {
                if (fragment.isShowingAlbumArtists()) {
                    items = database.getSongs(getActivity(), TrackQuery.byGenreAndAlbumArtist(getActivity(), genreId, albumId));
                }
                else {
                    items = database.getSongs(getActivity(), TrackQuery.byGenreAndAlbum(getActivity(), genreId, albumId));
                }
            }
            else {
                items = database.getSongs(getActivity(), TrackQuery.byGenre(getActivity(), genreId));
            }
        }

        return items;
    }

    private void playAll(int loaderId) {
        // Check if the library type is an artist or album filter
        ArrayList items = getItemsForType(loaderId);

        // No null check here: the service must be bound before a header-row action can run.
        MusicService mService = getMusicService();
        mService.addToQueue(items);

        // Check if we need to show now playing ui
        if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
            ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
        }
    }

    private void playAllNext(int loaderId) {
        // Check if the library type is an artist or album filter
        ArrayList items = getItemsForType(loaderId);

        // Play the items next
        MusicService mService = getMusicService();
        mService.enqueueTracks(items);
    }

    private void enqueueAll(int loaderId) {
        // Check if the library type is an artist or album filter
        ArrayList items = getItemsForType(loaderId);

        MusicService mService = getMusicService();
        mService.enqueueList(items);
    }

    public void addAllToPlaylist(int loaderId) {
        // Check if the library type is an artist or album filter
        ArrayList items = getItemsForType(loaderId);

        // Post event to add items to playlist
        AddToPlaylistEvent.post(getActivity(), items);
    }

    /**
     * Tracks of the album opened at song level (songId). Outside album artist mode, they are
     * narrowed to the artist row opened before it (albumId).
     */
    private ArrayList getCurrentItems() {
        LibraryDatabase database = DataManager.getInstance().getDatabase();

        Context context = getActivity().getApplicationContext();
        ArrayList items = null;

        if (!(fragment.isShowingAlbumArtists()) && (albumId != -1)) {
            items = database.getSongs(context, TrackQuery.byArtistAndAlbum(context, albumId, songId));
        }
        else {
            items = database.getSongs(context, TrackQuery.byAlbum(context, songId));
        }

        return items;
    }

    private void recordSelection(long mLastSelectedAlbum) {
        // The id is narrowed to int, keeping only the low 32 bits. For example, 4294967297 becomes
        // 1.
        DataManager.getInstance().getDatabase().setLastSelectedAlbum((int) mLastSelectedAlbum);
    }

    /**
     * Rebuilds the list from every row of the cursor, skipping ids that no longer resolve, then
     * starts at selectedChild. Skipped rows shift later indexes. The index is clamped to the last
     * track: for 10 rows with 2 missing, the size is 8 and a position of 9 becomes 7. An empty
     * result passes -1. The cursor is left past its last row.
     */
    private void playFullAlbum(MusicService mService, int selectedChild, Cursor currentCursor) {
        // Get list of songs for this album
        ArrayList result = new ArrayList();

        LibraryDatabase database = DataManager.getInstance().getDatabase();

        // Get the index that contains the id
        int localId = currentCursor.getColumnIndex(database.normalizeName("_id"));

        // moveToFirst is false on an empty cursor, which leaves the result empty.
        if (currentCursor.moveToFirst()) {
            do {
                // Get the id of this track
                long currentId = currentCursor.getLong(localId);

                // Look up the track for this id
                TrackItem track = database.getSelectionById(getActivity(), currentId);

                if (track != null) {
                    result.add(track);
                }
            }
            while (currentCursor.moveToNext());
        }

        if (selectedChild >= result.size()) {
            selectedChild = result.size() - 1;
            Logger.error("LibraryPresenter", "Position is greater than track count");
        }

        mService.insertList(result, selectedChild);
    }

    private ArrayList getItemsForId(long id) {
        return fragment.getChildItems(id);
    }

    /**
     * A header row either loads all tracks (in a library starting at songs) or opens the album or
     * song view it names. A song row plays. Any other row opens the next level down. Before
     * leaving a level, the header and scroll state are pushed so that going back can restore them.
     * Exceptions are logged and swallowed.
     */
    public void onItemClick(int loaderId, AdapterView parent, int position, long id) {
        try {
            // Get the adapter position
            int contentPosition = position;

            if (headerAdapter != null) {
                // Retrieve the section at this index
                String resultSection = headerAdapter.getSectionName(position);

                // Check if this is header section
                if (resultSection.equals("Header")) {
                    if ((loaderId == 3) && (libraryType == 3)) {
                        showLoadingDialog();
                    }
                    else {
                        // Get the value and add it to the stack
                        String currentHeader = (String) headerAdapter.getItem(position);
                        // The header text is pushed to the fragment and is also used as the filter
                        // below.
                        fragment.pushHeader(currentHeader);

                        // Store the scroll state for this item
                        fragment.saveScrollState(loaderId);

                        // Get the filter and loader id type
                        int filterId = 3;

                        // Matched against the localized display text. Only the "all albums" row
                        // goes to album level. Anything else goes to songs.
                        if (currentHeader.equals(getString(R.string.all_albums))) {
                            filterId = 2;
                        }

                        // Set the click stage to the next filter stage
                        fragment.setClickStage(filterId);

                        // Apply the header as filter
                        fragment.setFilter(currentHeader);
                    }
                    return;
                }
                else {
                    contentPosition = headerAdapter.getSectionPosition(position);
                }
            }

            // Uses the raw list position, because parent holds the combined adapter, header rows
            // included.
            Cursor currentCursor = (Cursor) parent.getItemAtPosition(position);

            if (loaderId == 3) {
                String mCurrentTrackName = currentCursor.getString(currentCursor.getColumnIndex(
                        DataManager.getInstance().getDatabase().normalizeName("track_name")));
                // contentPosition excludes header rows. playFullAlbum uses it as an index into the
                // content cursor.
                playTrack(mCurrentTrackName, id, contentPosition, currentCursor);
            }
            else {
                // An empty entry is pushed so that every drill-down step has a back-stack entry,
                // even without header text.
                fragment.pushHeader("");
                fragment.saveScrollState(loaderId);

                // Example: clicking a genre row (0) opens the artists of that genre (1).
                int filterId = loaderId + 1;
                openCursorItem(currentCursor, filterId);
                fragment.setClickStage(filterId);
            }
        }
        catch (Exception ex) {
            Logger.exception("LibraryPresenter", ex);
        }
    }

    private void showLoadingDialog() {
        // Create task to load tracks
        ProgressTaskDialog dlg = new ProgressTaskDialog(getActivity(),
                new LoadTracksRunnable(this));
        dlg.setMessage(getString(R.string.loading));
        dlg.startTask();
    }

    /**
     * The preference picks the action: "1" plays (the whole list from this row, or only this
     * track), "2" plays next, "3" enqueues. Its default is "1". Selection mode 2 reads a separate
     * key. An unknown value is logged and ignored.
     */
    private void playTrack(String mCurrentTrackName,
                           long id, int contentPosition, Cursor currentCursor) {
        Logger.debug("LibraryPresenter", "onItemClickTrack()");
        // If there was no valid uri then exit
        TrackItem track = DataManager.getInstance().getDatabase().getSelectionById(getActivity(), id);

        if (track == null) {
            Logger.error("LibraryPresenter", "Cannot find valid uri for id = " + id);
            return;
        }

        // Get handle to media service
        MusicService mService = getMusicService();

        if (mService != null) {
            String onSelectBehavior;

            if (SelectionEvent.currentSelection() == 2) {
                onSelectBehavior = PreferenceUtil.getString(mService, "lib_song_onselect_playing", "1");
            }
            else {
                onSelectBehavior = PreferenceUtil.getString(mService, "lib_song_onselect", "1");
            }

            switch (onSelectBehavior) {
                // Play the song and all following.
                case "1": {
                    // If not loading from a song view
                    // and playing the full album is enabled
                    if ((libraryType == 3) ||
                            !(PreferenceUtil.getBoolean(mService, "lib_song_onplay_fullalbum", true))) {
                        mService.playSource(track);
                    }
                    else {
                        // Create list of items with values
                        playFullAlbum(mService, contentPosition, currentCursor);
                    }

                    // Send off some helpful information to the user
                    Toast.makeText(getActivity().getApplicationContext(),
                            String.format(getString(R.string.playing_toast), mCurrentTrackName),
                            Toast.LENGTH_SHORT).show();

                    // Check if we need to show now playing ui
                    if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
                        ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
                    }
                    break;
                }
                // Add to queue and play after current song.
                case "2":
                    mService.playNext(track);
                    break;

                // Add to queue and play last
                case "3":
                    mService.playTrack(track);
                    break;

                default:
                    Logger.error("LibraryPresenter", "Invalid preference for SONG_ONSELECT, doing nothing");
                    break;
            }
        }
        else {
            Logger.warning("LibraryPresenter", "MusicService not found");
        }
    }

    /**
     * The bar flag is set at album level or deeper when the row has no artist_id column.
     */
    private void openCursorItem(Cursor cursor, int level) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));

        // Check if this is album level or deeper and the artist id column is missing
        boolean shouldStartBar = ((level >= 2)
                && cursor.getColumnIndex("artist_id") == -1);

        // Select the level ui and broadcast change
        selectLevel(id, level, shouldStartBar);
    }

    /**
     * Each level stores the clicked row's id and resets the deeper ones, so stale ids never reach
     * the next query. Level 2 is opened from an artist row, so albumId holds that artist's id.
     * Level 3 is opened from an album row, so songId holds that album's id.
     */
    private void selectLevel(long id, int level, boolean shouldStartBar) {
        // Store the id for the level
        switch (level) {
            case 2:
                albumId = id;
                songId = -1;
                break;
            case 1:
                genreId = id;
                albumId = -1;
                songId = -1;
                break;
            case 3:
                songId = id;

                // Recomputed at song level unless a genre library has a genre selected.
                if ((libraryType != 0) || (genreId < 0)) {
                    shouldStartBar = (libraryType == 2)
                            || ((libraryType == 1) && fragment.isShowingAlbumArtists())
                            || ((libraryType == 0) && (albumId == -1));
                }
                break;
            default:
                break;
        }

        // Create a loader based on the id of the new item
        fragment.createLoader(id, level, shouldStartBar, libraryType, genreId, albumId, "");
    }

    /**
     * Called for a fresh navigation: it empties the back stack and restores the sentinels so the
     * next header is rebuilt.
     */
    public void resetHeaders() {
        headerStack.clear();
        headerId = -2L;
        viewType = -1;
    }

    public boolean isContentItem(int position) {
        // Retrieve the section at this index
        return (headerAdapter == null) || headerAdapter.getSectionName(position).equals("Content");
    }

    /**
     * Returns -1 when there is no header adapter, not the position unchanged. Callers have to
     * handle that case themselves.
     */
    public int getSectionPosition(int position) {
        if (headerAdapter != null) {
            return headerAdapter.getSectionPosition(position);
        }
        return -1;
    }
}
