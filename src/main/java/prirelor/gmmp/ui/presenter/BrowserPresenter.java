/*
 * Drives a folder browser list. It keeps a stack of list loaders, one per folder level, and turns
 * row taps, context menus, multi-selection actions and options-menu items into MusicService calls,
 * scan-service intents, dialogs and playlist events. Loader ids start at 1000000 for the root list
 * and grow by one for each level below it. Three tables keyed by that id hold each level's
 * adapter, loader arguments and scroll position. restoreState, onResume and onFocusChanged decide
 * whether the first load shows the configured folders or jumps to the playing track's folder,
 * while saveState and restoreLoaders carry the level stack across recreation.
 */
package prirelor.gmmp.ui.presenter;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.Toast;

import butterknife.ButterKnife;

import prirelor.gmmp.activities.TagEditorActivity;
import prirelor.gmmp.adapters.BrowserListAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.ActionHelper;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.cue.CueFile;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.events.AddToPlaylistEvent;
import prirelor.gmmp.events.BundleEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.events.SongEvent;
import prirelor.gmmp.fragments.BrowserFragment;
import prirelor.gmmp.fragments.NowPlayingFragment;
import prirelor.gmmp.loaders.BrowserLoader;
import prirelor.gmmp.loaders.GMFragmentLoader;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemedDialog;
import prirelor.gmmp.util.FileUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StorageUtil;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.util.ViewUtil;
import prirelor.gmmp.views.ListPreferenceDialog;
import prirelor.gmmp.views.ListScrollState;
import prirelor.gmmp.views.ProgressTaskDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class BrowserPresenter extends BasePresenter
{
    /**
     * Nulled by detach; most methods here dereference it without a check, so they expect the
     * presenter to still be attached.
     */
    BrowserFragment fragment;
    /**
     * Configured root folders parsed by loadFolders from the scan-folders preference; navigateTo
     * and getDisplayPath match paths against them.
     */
    private ArrayList folders;
    /**
     * Passed to every new BrowserListAdapter; a preference change rebuilds all levels so existing
     * adapters pick up the new value.
     */
    private boolean readTags;
    /**
     * Set only on a fresh start with the preference on; jumpToPlaying and explicit navigation
     * clear it so later focus changes don't repeat the jump.
     */
    private boolean startInPlayingFolder;
    /**
     * Id of the level on screen: -1 before anything is built, 999999 just before the root is
     * rebuilt so the next increment gives 1000000, and one more for each folder level below the
     * root.
     */
    private int loaderId;
    /**
     * Despite the name, this holds the File built from the current song's string form, and each
     * adapter highlights it.
     */
    private File currentFolder;
    /**
     * Per-level tables keyed by loader id; destroyLoader removes an id from all three at once.
     */
    private Hashtable adapters;
    /**
     * Arguments each level was started with; goUp hands them to reinitLoader and saveState
     * persists them.
     */
    private Hashtable loaderArgs;
    private Hashtable listViewStates;
    /**
     * Folder just left by goUp. Once the parent level loads, restoreScrollPosition scrolls to it
     * if that level has no stored state; onLoadFinished clears it.
     */
    private File pendingFolder;
    private boolean pendingLoad;
    /**
     * Used only by the single-item delete confirmation in openFolder; deleteFiles builds its own
     * callback.
     */
    private prirelor.gmmp.util.FileDeleteCallback listener = new FileDeleteCallback(this);
    /**
     * Set after a navigation request so the next restoreLoaders leaves the levels built by
     * navigateTo alone; saveState and restoreLoaders reset it.
     */
    private boolean skipReload;
    /**
     * Bundle given to restoreState; while it is still held, saveState copies it forward instead of
     * writing fresh state.
     */
    private Bundle savedState;
    /**
     * Listener given to every adapter for the per-row menu button.
     */
    private View.OnClickListener clickListener = new ItemMenuClickListener(this);

    public BrowserPresenter(BrowserFragment fragment)
    {
        super(fragment.getActivity());

        this.fragment = fragment;
        readTags = PreferenceUtil.getBoolean(getActivity(), "browser_read_tags", true);
        // -1 marks that no level exists yet; restoreState and onResume test for it.
        loaderId = -1;
        adapters = new Hashtable();
        loaderArgs = new Hashtable();
        listViewStates = new Hashtable();
        skipReload = false;
    }

    @Override
    public void detach()
    {
        super.detach();

        // Runs before fragment is nulled, because saveListPosition reads the fragment's list view.
        saveListPosition(loaderId);
        fragment = null;
        adapters.clear();
        adapters = null;
        listViewStates.clear();
        listViewStates = null;
        loaderArgs.clear();
        loaderArgs = null;
        listener = null;
    }

    public void saveListPosition(int loaderId)
    {
        // Stores the list view's current scroll state under the given level, replacing any earlier
        // entry for that id.
        putListViewState(loaderId, new ListScrollState(fragment.getListView()));
    }

    protected void putListViewState(int loaderId, ListScrollState listScrollState)
    {
        listViewStates.put(loaderId, listScrollState);
    }

    public void restoreState(Bundle savedInstanceState)
    {
        savedState = savedInstanceState;

        // The jump to the playing folder applies only to a fresh start; a recreated screen keeps
        // its restored levels instead.
        startInPlayingFolder = PreferenceUtil.getBoolean(getActivity(), "browser_start_in_playing_folder", true) && savedInstanceState == null;
        if (savedInstanceState != null) {
            // The folder list is needed by navigateTo and getDisplayPath even when levels come
            // from the bundle; false keeps loadFolders from starting a load of its own.
            if (folders == null) {
                loadFolders(false);
            }

            restoreLoaders(savedInstanceState);
        } else {
            // With no loader yet, only the folder list is read. The load itself is queued through
            // GMFragmentLoader, and pendingLoad keeps onFocusChanged from jumping before onResume runs.
            if (loaderId == -1) {
                loadFolders(false);
                pendingLoad = true;
                GMFragmentLoader.getInstance().enqueue(fragment);
            } else {
                // A level already exists, so only the folder list is reread.
                loadFolders(false);
            }
        }
    }

    public void handleIntent(Intent intent)
    {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("prirelor.gmmp.action.reset")) {
                // Reset rebuilds only when the user is below the root level; at the root, or
                // before any load, it does nothing.
                if (loaderId > 1000000) {
                    reloadAll();
                }
            } else if (action.equals("prirelor.gmmp.events.NavigationEvent")) {
                // Explicit navigation overrides the start-in-playing-folder jump, and skipReload
                // keeps a following restoreLoaders from replacing the levels navigateTo just
                // built.
                startInPlayingFolder = false;
                navigateTo(intent.getStringExtra("track_uri"));

                skipReload = true;
            }
        }
    }

    public void onEventMainThread(SongEvent event)
    {
        final TrackItem song = event.getSong();
        // Keeps the highlighted row in step with the song now playing.
        setCurrentFolder(song);
    }

    private void setCurrentFolder(TrackItem song)
    {
        // No song, or a song without a URI, leaves the highlight unchanged.
        if (song == null || song.getUri() == null) {
            return;
        }

        File folder = new File(song.toString());
        // Same path as before, so nothing needs updating.
        if (folder.equals(currentFolder)) {
            return;
        }

        currentFolder = folder;

        BrowserListAdapter adapter = getCurrentAdapter();
        if (adapter != null) {
            adapter.setSelectedFile(currentFolder);
        }
    }

    public BrowserListAdapter getCurrentAdapter()
    {
        // Reads the field into a local because detach nulls it; after detach this returns null
        // instead of throwing.
        Hashtable adapters = this.adapters;
        return adapters != null ? (BrowserListAdapter) adapters.get(loaderId) : null;
    }

    public void onEventMainThread(BundleEvent event)
    {
        switch (event.getCode()) {
            case 4:
                // Code 4 carries a track URI to open. Removing the sticky copy keeps EventBus from
                // delivering it again to a later sticky registration.
                EventBus.getDefault().removeStickyEvent(event);
                startInPlayingFolder = false;
                navigateTo(event.getBundle().getString("track_uri"));
                skipReload = true;

                break;
        }
    }

    public void onResume()
    {
        // From here on, onFocusChanged is allowed to jump to the playing folder.
        pendingLoad = false;

        if (startInPlayingFolder) {
            jumpToPlaying();
        } else {
            // Nothing is loaded yet, so the default root level is built now.
            if (loaderId == -1) {
                loadFolders(true);
            }
        }
    }

    public void onFocusChanged(boolean hasWindowFocus)
    {
        TrackItem song = SongEvent.get();
        // Refreshes the highlight from SongEvent.get on every focus change, whichever way focus
        // went.
        setCurrentFolder(song);

        if (startInPlayingFolder && hasWindowFocus) {
            // Jumps only once onResume has cleared pendingLoad.
            if (!pendingLoad) {
                jumpToPlaying();
            }
        }
    }

    protected void restoreLoaders(Bundle savedInstanceState)
    {
        // The bundle is consumed here, so saveState writes fresh state from now on.
        savedState = null;

        // A navigation request came first; its levels win, and the flag is consumed.
        if (skipReload) {
            skipReload = false;
            return;
        }

        int id;

        // Scroll states come as three parallel arrays; only the first min(index length, top
        // length) entries are read.
        int[] scrollId = savedInstanceState.getIntArray("listviewstate_id");
        if (scrollId != null) {
            int[] scrollIndex = savedInstanceState.getIntArray("listviewstate_index");
            int[] scrollTop = savedInstanceState.getIntArray("listviewstate_top");

            if (scrollIndex != null && scrollTop != null) {
                for (int i = 0, s = Math.min(scrollIndex.length, scrollTop.length); i < s; i++) {
                    id = scrollId[i];
                    putListViewState(id, new ListScrollState(scrollIndex[i], scrollTop[i]));
                }
            }
        }

        // Example: ids [1000000, 1000001, 1000002] make 1000002 the current level and start only
        // its loader. The two levels above it keep only their args, and reinitLoader reloads them
        // when goUp reaches them. An empty list leaves loaderId at 0.
        ArrayList loaders = savedInstanceState.getIntegerArrayList("loader_ids");
        if (loaders != null) {
            int highestId = 0;
            for (Object o : loaders) {
                id = (Integer) o;
                if (id > highestId) {
                    highestId = id;
                }
            }
            loaderId = highestId;
            for (Object loader : loaders) {
                id = (Integer) loader;
                Bundle args = savedInstanceState.getBundle("loader_info" + id);
                if (id == highestId) {
                    fragment.startLoader(id, args);
                } else {
                    putLoaderArgs(id, args);
                }
            }
        }
    }

    public void saveState(Bundle outState, boolean isResuming)
    {
        // restoreState's bundle has not been applied yet, so it is written back untouched.
        if (savedState != null) {
            outState.putAll(savedState);
            return;
        }

        // The next restoreLoaders will read what is written here, so the skip flag is dropped.
        skipReload = false;

        if (isResuming) {
            // Captures the visible level's scroll position first so it is included below.
            saveListPosition(loaderId);
        }

        // Entries go out in the table's iteration order, and the three arrays share one index per
        // level.
        int max = listViewStates.size();
        if (max > 0) {
            int i = 0;

            int[] listId = new int[max];
            int[] listIndex = new int[max];
            int[] listTop = new int[max];

            for (Map.Entry<Integer, ListScrollState> entry : (Set<Map.Entry>) listViewStates.entrySet()) {
                int loaderId = entry.getKey();
                ListScrollState scrollId = entry.getValue();

                listId[i] = loaderId;
                listIndex[i] = scrollId.getPosition();
                listTop[i] = scrollId.getOffset();

                i++;
            }

            outState.putIntArray("listviewstate_id", listId);
            outState.putIntArray("listviewstate_index", listIndex);
            outState.putIntArray("listviewstate_top", listTop);
        }

        // Only ids with arguments are listed, each with a loader_info+id bundle that
        // restoreLoaders reads back under the same key.
        ArrayList<Integer> loaders = new ArrayList();
        for (Map.Entry<Integer, Bundle> entry : (Set<Map.Entry>) loaderArgs.entrySet()) {
            int loaderId = entry.getKey();
            Bundle args = entry.getValue();

            if (args != null) {
                loaders.add(loaderId);
                outState.putBundle("loader_info" + loaderId, args);
            }
        }
        outState.putIntegerArrayList("loader_ids", loaders);
    }

    public boolean onContextItemSelected(MenuItem item, int[] locations)
    {
        // Handles the multi-selection actions; any other item returns false so the caller can
        // handle it.
        int id = item.getItemId();
        switch (id) {
            case R.id.contextmenu_play:
                playSelection(locations);
                return true;
            case R.id.contextmenu_play_next:
                playNextSelection(locations);
                return true;
            case R.id.contextmenu_enqueue:
                enqueueSelection(locations);
                return true;
            case R.id.contextmenu_add_to_playlist:
                addSelectionToPlaylist(locations);
                return true;
            case R.id.contextmenu_delete:
                deleteSelection(locations);
                return true;
            default:
                return false;
        }
    }

    private void playSelection(int[] locations)
    {
        MusicService musicService = getMusicService();
        if (musicService != null) {
            BrowserListAdapter adapter = (BrowserListAdapter)fragment.getListAdapter();
            boolean isFirst = true;

            for (int location : locations) {
                // Each row is resolved before its type is checked. A row counts as an album when
                // it has a cue extension or the adapter has it cached.
                File item = FileUtils.resolveFile((File)adapter.getItem(location));

                boolean isFolder = item.isDirectory();
                boolean isPlaylist = StringUtil.hasExtensionIn(item.getName(), Playlist.PLAYLIST_EXTENSIONS);
                boolean isAlbum = StringUtil.hasExtensionIn(item.getName(), CueFile.CUE_EXTENSIONS) || adapter.isCached(item);

                // The first location replaces playback through playItem, with shuffle and
                // full-album play off; every later one is appended through queueItem.
                if (isFirst) {
                    playItem(musicService, item, isFolder, isPlaylist, isAlbum, false, false);
                    isFirst = false;
                } else {
                    queueItem(musicService, item, isFolder, isPlaylist, isAlbum);
                }
            }

            // The same optional switch to the now-playing screen is used after every play action
            // here.
            boolean switchToNowPlaying = PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false);
            if (switchToNowPlaying) {
                ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
            }
        }
    }

    private void playNextSelection(int[] locations)
    {
        MusicService musicService = getMusicService();
        if (musicService != null) {
            BrowserListAdapter musicAdapter = (BrowserListAdapter)fragment.getListAdapter();

            int start = 0;

            // Unless the selection code is 2, the first location is inserted before the loop, and
            // start = 1 keeps the loop from inserting it twice. With code 2, every location goes
            // through the loop.
            if (SelectionEvent.currentSelection() != 2) {
                File item = FileUtils.resolveFile((File)musicAdapter.getItem(locations[0]));

                boolean isFolder = item.isDirectory();
                boolean isPlaylist = StringUtil.hasExtensionIn(item.getName(), Playlist.PLAYLIST_EXTENSIONS);
                boolean isAlbum = StringUtil.hasExtensionIn(item.getName(), CueFile.CUE_EXTENSIONS) || musicAdapter.isCached(item);

                playSingle(musicService, item, isFolder, isPlaylist, isAlbum);
                start = 1;
            }

            // Iterate in reverse order
            for (int i = locations.length - 1; i >= start; i--) {
                File item = FileUtils.resolveFile((File)musicAdapter.getItem(locations[i]));

                boolean isFolder = item.isDirectory();
                boolean isPlaylist = StringUtil.hasExtensionIn(item.getName(), Playlist.PLAYLIST_EXTENSIONS);
                boolean isAlbum = StringUtil.hasExtensionIn(item.getName(), CueFile.CUE_EXTENSIONS) || musicAdapter.isCached(item);

                playSingle(musicService, item, isFolder, isPlaylist, isAlbum);
            }

            boolean switchToNowPlaying = PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false);
            if (switchToNowPlaying) {
                ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
            }
        }
    }

    private void enqueueSelection(int[] locations)
    {
        MusicService musicService = getMusicService();
        if (musicService != null) {
            BrowserListAdapter adapter = (BrowserListAdapter)fragment.getListAdapter();
            // Every location is appended in list order; nothing is started here.
            for (int location : locations) {
                File item = FileUtils.resolveFile((File)adapter.getItem(location));

                boolean isFolder = item.isDirectory();
                boolean isPlaylist = StringUtil.hasExtensionIn(item.getName(), Playlist.PLAYLIST_EXTENSIONS);
                boolean isAlbum = StringUtil.hasExtensionIn(item.getName(), CueFile.CUE_EXTENSIONS) || adapter.isCached(item);

                queueItem(musicService, item, isFolder, isPlaylist, isAlbum);
            }

            boolean switchToNowPlaying = PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false);
            if (switchToNowPlaying) {
                ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
            }
        }
    }

    private void playAlbumFrom(MusicService musicService, File startingPoint)
    {
        // playIndex counts only music files, not rows, and it stays 0 when startingPoint is not in
        // the list.
        int playIndex = 0;
        int trackIndex = 0;

        BrowserListAdapter adapter = getCurrentAdapter();
        if (adapter != null) {
            int max = adapter.getCount();

            // Skips the back row at index 0 when the list shows one.
            int i = adapter.getShowBack() ? 1 : 0;
            ArrayList albumTracks = new ArrayList<>();
            // Example: rows [back, folder, a.mp3, b.mp3] with startingPoint b.mp3, given .mp3 is
            // in MusicService.extensions. The folder is skipped and a.mp3 becomes track 0. b.mp3
            // matches while trackIndex is 1, so the two-track list is inserted with playIndex 1.
            while (i < max) {
                File item = (File)adapter.getItem(i);
                if (item.equals(startingPoint)) {
                    playIndex = trackIndex;
                }

                if (item.isFile()) {
                    if (StringUtil.hasExtensionIn(item.getName(), MusicService.extensions)) {
                        // Tracks built here carry -1 as their id and the plain absolute path as
                        // their URI.
                        UriTrack albumTrack = new UriTrack(-1L, Uri.parse(item.getAbsolutePath()));
                        albumTracks.add(albumTrack);
                        trackIndex++;
                    }
                }

                i++;
            }

            musicService.insertList(albumTracks, playIndex);
        } else {
            // Without a current adapter, only the single file is played.
            musicService.playFile(startingPoint);
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int id = menuItem.getItemId();

        if (id == R.id.menu_lib_sort) {
            new ListPreferenceDialog(getActivity(), "browser_list_sort", "1", R.string.pref_browser_sort_title, R.array.pref_browser_sort_entries, R.array.pref_browser_sort_values).show();
            return true;
        } else if (id == R.id.menu_lib_jump_to_playing) {
            jumpToPlaying();
            return true;
        } else if (id == R.id.menu_lib_refresh) {
            refresh();
            return true;
        }

        return false;
    }

    public void onItemClick(AdapterView parent, int position)
    {
        // Below the root level, row 0 is the back row. At the root (1000000), row 0 is an ordinary
        // entry.
        if ((position == 0) && (loaderId != 1000000)) {
            goUp();
        } else {
            File item = FileUtils.resolveFile((File)parent.getItemAtPosition(position));
            if (item.isDirectory()) {
                // Opening a folder also asks for a quick scan of it.
                quickScan(item);
                fragment.loadDirectory(item);
            } else {
                if (item.isFile()) {
                    BrowserListAdapter adapter = getCurrentAdapter();
                    // Playlist files go to onSongFileSelected, cue files and adapter-cached files
                    // to onAlbumSongSelected, and all other files to onStreamSongSelected. Rows
                    // that are neither file nor folder are ignored.
                    if (StringUtil.hasExtensionIn(item.getName(), Playlist.PLAYLIST_EXTENSIONS)) {
                        onSongFileSelected(item);
                    } else if ((StringUtil.hasExtensionIn(item.getName(), CueFile.CUE_EXTENSIONS)) || (adapter != null && adapter.isCached(item))) {
                        onAlbumSongSelected(item);
                    } else {
                        onStreamSongSelected(item);
                    }
                }
            }
        }
    }

    public void goUp()
    {
        BrowserListAdapter adapter = getCurrentAdapter();
        if (adapter != null) {
            // Remembered so the parent list can scroll back to this folder once it has loaded.
            pendingFolder = adapter.getCurrentFolder();
        } else {
            pendingFolder = null;
        }

        // Example: at 1000002, level 1000002 is destroyed with its adapter, args and scroll state,
        // and 1000001 is reinitialized with its stored args.
        int toRemove = loaderId;
        loaderId -= 1;
        fragment.setListAdapter(null);
        destroyLoader(toRemove);
        fragment.reinitLoader(loaderId, getLoaderArgs(loaderId));
    }

    private void quickScan(File folder)
    {
        // Asks FileScanService for a quick scan of one folder, passed by its absolute path.
        Intent quickScanIntent = new Intent(getActivity().getApplicationContext(), FileScanService.class);

        quickScanIntent.setAction("prirelor.gmmp.filescanservice.quick_scan");
        quickScanIntent.putExtra("quick_scan_folder", folder.getAbsolutePath());

        FileScanService.start(getActivity(), quickScanIntent);
    }

    private void onSongFileSelected(File item)
    {
        MusicService musicService = getMusicService();
        if (musicService != null) {
            boolean isPlaying = (SelectionEvent.currentSelection() == 2);

            // Selection code 2 picks the separate while-playing preference; both default to "1".
            // Here "1" loads, "2" plays and "3" enqueues the playlist, and any other value is
            // logged and ignored.
            String pref = isPlaying ? "lib_song_onselect_playing" : "lib_song_onselect";
            String selection = PreferenceUtil.getString(getActivity(), pref, "1");

            switch (selection) {
                case "1":
                    musicService.loadPlaylist(item);
                    break;
                case "2":
                    musicService.playPlaylist(item);
                    break;
                case "3":
                    musicService.enqueuePlaylist(item);
                    break;
                default:
                    Logger.error("BrowserPresenter", "Invalid preference for SONG_ONSELECT, doing nothing");
            }
        } else {
            Logger.warn("BrowserPresenter", "MusicService not found");
        }
    }

    private void onAlbumSongSelected(File item)
    {
        MusicService musicService = getMusicService();
        if (musicService != null) {
            boolean isPlaying = (SelectionEvent.currentSelection() == 2);

            String pref = isPlaying ? "lib_song_onselect_playing" : "lib_song_onselect";
            String selection = PreferenceUtil.getString(getActivity(), pref, "1");

            // Same preference values as for playlists: "1" scans the folder, "2" loads the cue
            // sheet, "3" scans the single file.
            switch (selection) {
                case "1":
                    musicService.scanFolder(item);
                    break;
                case "2":
                    musicService.loadCuesheet(item);
                    break;
                case "3":
                    musicService.scanFile(item);
                    break;
                default:
                    Logger.error("BrowserPresenter", "Invalid preference for SONG_ONSELECT, doing nothing");
            }
        } else {
            Logger.warn("BrowserPresenter", "MusicService not found");
        }
    }

    /**
     * The track URI comes from getLibraryTrackUri, and a null result stops here with only a log entry.
     */
    private void onStreamSongSelected(File item)
    {
        MusicService musicService = getMusicService();
        if (musicService != null) {
            LibraryDatabase libraryDatabase = DataManager.getInstance().getDatabase();
            Uri uri = libraryDatabase.getLibraryTrackUri(item);

            if (uri == null) {
                if (item == null) {
                    Logger.error("BrowserPresenter", "File = null");
                } else {
                    Logger.error("BrowserPresenter", "Cannot find valid song uri for file " + item.getAbsolutePath());
                }

                return;
            }

            boolean isPlaying = (SelectionEvent.currentSelection() == 2);

            String pref = isPlaying ? "lib_song_onselect_playing" : "lib_song_onselect";
            String selection = PreferenceUtil.getString(getActivity(), pref, "1");

            // Id -1 as in playAlbumFrom, but the URI is the library's, not the file path.
            UriTrack song = new UriTrack(-1L, uri);

            switch (selection) {
                case "1":
                {
                    // With full-album play, every music file in the current level is inserted,
                    // starting at this one; otherwise only this track plays.
                    boolean playFullAlbum = PreferenceUtil.getBoolean(getActivity(), "lib_song_onplay_fullalbum", true);
                    if (playFullAlbum) {
                        playAlbumFrom(musicService, item);
                    } else {
                        musicService.playSource(song);
                    }

                    Toast.makeText(getActivity().getApplicationContext(), item.getName(), Toast.LENGTH_SHORT).show();

                    boolean switchToNowPlaying = PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false);
                    if (switchToNowPlaying) {
                        ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
                    }
                    break;
                }
                // "2" puts the track next and "3" hands it to playTrack; neither one shows the
                // toast or switches screens.
                case "2":
                    musicService.playNext(song);
                    break;
                case "3":
                    musicService.playTrack(song);
                    break;
                default:
                    Logger.error("BrowserPresenter", "Invalid preference for SONG_ONSELECT, doing nothing");
            }
        } else {
            Logger.warn("BrowserPresenter", "MusicService not found");
        }
    }

    private void destroyLoader(int toRemove)
    {
        // Drops every trace of a level: scroll state, args, adapter (whose cache is cleared) and
        // the LoaderManager loader.
        removeListViewState(toRemove);
        removeLoaderArgs(toRemove);
        removeAdapter(toRemove);
        fragment.getLoaderManager().destroyLoader(toRemove);
    }

    private Bundle getLoaderArgs(int id)
    {
        return (Bundle)loaderArgs.get(id);
    }

    protected void removeListViewState(int toRemove)
    {
        listViewStates.remove(toRemove);
    }

    private void removeLoaderArgs(int toRemove)
    {
        loaderArgs.remove(toRemove);
    }

    private void removeAdapter(int toRemove)
    {
        // An id with no adapter is ignored.
        BrowserListAdapter adapter = (BrowserListAdapter)adapters.remove(toRemove);
        if (adapter != null) {
            adapter.clearCache();
        }
    }

    public void onCreateContextMenu(PopupMenu contextMenu, int position)
    {
        ListView list = fragment.getListView();
        if (list != null) {
            BrowserListAdapter adapter = (BrowserListAdapter)list.getAdapter();
            if (adapter != null) {
                File item = FileUtils.resolveFile((File)adapter.getItem(position));

                // Only existing files or folders get a menu; for anything else the menu stays
                // empty.
                boolean fileSelected = item.isFile();
                boolean folderSelected = item.isDirectory();
                if ((fileSelected) || (folderSelected)) {
                    contextMenu.inflate(R.menu.contextmenu_browser);

                    Menu menu = contextMenu.getMenu();

                    // Folder scan is shown only for folders and the tag editor for folders and
                    // music files. Rating and lyrics show only for music files, judged by
                    // MusicService.extensions.
                    MenuItem scan = menu.findItem(R.id.contextmenu_scan_folder);
                    scan.setVisible(folderSelected);

                    boolean isMusic = fileSelected && (StringUtil.hasExtensionIn(item.getName(), MusicService.extensions));
                    boolean editorAvailable = isMusic || folderSelected;

                    MenuItem tagEditor = menu.findItem(R.id.contextmenu_tag_editor);
                    tagEditor.setVisible(editorAvailable);

                    MenuItem rating = menu.findItem(R.id.contextmenu_rating);
                    rating.setVisible(isMusic);

                    MenuItem lyrics = menu.findItem(R.id.contextmenu_show_lyrics);
                    lyrics.setVisible(isMusic);
                }
            }
        }
    }

    public boolean onContextMenuItemSelected(MenuItem menuItem, int position)
    {
        // Any exception from an action is logged and reported as unhandled by returning false.
        try {
            int id;
            MusicService musicService = getMusicService();
            if (musicService != null) {
                ListView list = fragment.getListView();
                if (list != null) {
                    BrowserListAdapter adapter = (BrowserListAdapter)list.getAdapter();
                    if (adapter != null) {
                        File item = FileUtils.resolveFile((File)adapter.getItem(position));

                        boolean isFolder = item.isDirectory();
                        boolean isPlaylist = StringUtil.hasExtensionIn(item.getName(), Playlist.PLAYLIST_EXTENSIONS);
                        boolean isAlbum = StringUtil.hasExtensionIn(item.getName(), CueFile.CUE_EXTENSIONS) || adapter.isCached(item);
                        // Full-album play is applied only to Play and Shuffle.
                        boolean fullAlbum = PreferenceUtil.getBoolean(getActivity(), "lib_song_onplay_fullalbum", true);

                        id = menuItem.getItemId();
                        switch (id) {
                            case R.id.contextmenu_play:
                                playItem(musicService, item, isFolder, isPlaylist, isAlbum, false, fullAlbum);
                                return true;
                            case R.id.contextmenu_shuffle:
                                playItem(musicService, item, isFolder, isPlaylist, isAlbum, true, fullAlbum);
                                return true;
                            case R.id.contextmenu_play_next:
                                playSingle(musicService, item, isFolder, isPlaylist, isAlbum);
                                return true;
                            case R.id.contextmenu_enqueue:
                                queueItem(musicService, item, isFolder, isPlaylist, isAlbum);
                                return true;
                            case R.id.contextmenu_add_to_playlist:
                                // Add to playlist posts the item with its type code, and Delete
                                // goes through openFolder's confirmation.
                                applyFileFlags(item, isFolder, isPlaylist, isAlbum);
                                return true;
                            case R.id.contextmenu_delete:
                                openFolder(item);
                                return true;
                            case R.id.contextmenu_scan_folder:
                                scanFolder(item);
                                return true;
                            case R.id.contextmenu_tag_editor:
                                openTagEditor(item, isFolder);
                                return true;
                            case R.id.contextmenu_rating:
                                showRatingDialog(item, isFolder, isPlaylist, isAlbum);
                                return true;
                            case R.id.contextmenu_show_lyrics:
                                loadTagsWithDialog(item);
                                return true;
                        }
                    }
                } else {
                    Logger.warn("BrowserPresenter", "MusicService not found");
                }
            }
        } catch (Exception e) {
            Logger.logException("BrowserPresenter", e);
        }

        return false;
    }

    private void playItem(MusicService musicService, File item, boolean isFolder, boolean isPlaylist, boolean isAlbum, boolean doShuffle, boolean playFullAlbum)
    {
        // Shuffle mode is set before loading, and the loaded queue is reset and shuffled
        // afterwards.
        if (doShuffle) {
            musicService.setShuffleMode(1);
        }

        // Precedence: playlist, then cue or cached album, then full-album play for plain files,
        // then playFile, with a quick scan first for folders.
        if (isPlaylist) {
            musicService.loadPlaylist(item);
        } else {
            if (isAlbum) {
                musicService.scanFolder(item);
            } else {
                if ((playFullAlbum) && (!isFolder)) {
                    playAlbumFrom(musicService, item);
                } else {
                    if (isFolder) {
                        quickScan(item);
                    }
                    musicService.playFile(item);
                }
            }
        }

        if (doShuffle) {
            ActionHelper.resetShuffle(musicService);
            musicService.shuffleQueue();
        }

        boolean switchToNowPlaying = PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false);
        if (switchToNowPlaying) {
            ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
        }
    }

    private void playSingle(MusicService musicService, File item, boolean isFolder, boolean isPlaylist, boolean isAlbum)
    {
        // Same precedence as playItem without full-album play: the playlist is played, an album's
        // cue sheet is loaded, and a file or folder is inserted.
        if (isPlaylist) {
            musicService.playPlaylist(item);
        } else {
            if (isAlbum) {
                musicService.loadCuesheet(item);
            } else {
                if (isFolder) {
                    quickScan(item);
                }
                musicService.insertFile(item);
            }
        }
    }

    private void queueItem(MusicService musicService, File item, boolean isFolder, boolean isPlaylist, boolean isAlbum)
    {
        // Enqueue counterpart: the playlist is enqueued, an album file is scanned, and a file or
        // folder is appended.
        if (isPlaylist) {
            musicService.enqueuePlaylist(item);
        } else {
            if (isAlbum) {
                musicService.scanFile(item);
            } else {
                if (isFolder) {
                    quickScan(item);
                }
                musicService.enqueueFile(item);
            }
        }
    }

    private void scanFolder(File folder)
    {
        Intent scanServiceIntent = new Intent(getActivity().getApplicationContext(), FileScanService.class);

        // Full scan of one folder, passing allow_update true and use_nomedia_file false.
        scanServiceIntent.setAction("prirelor.gmmp.filescanservice.scan");
        scanServiceIntent.putExtra("folders", new String[] { folder.getAbsolutePath() });
        scanServiceIntent.putExtra("allow_update", true);
        scanServiceIntent.putExtra("use_nomedia_file", false);

        FileScanService.start(getActivity(), scanServiceIntent);
    }

    public void openTagEditor(File filename, boolean isFolder)
    {
        Intent intent = new Intent(getActivity().getApplicationContext(), TagEditorActivity.class);

        // The editor type value differs for folders and single files; the absolute path goes under
        // filename in both cases.
        if (isFolder) {
            intent.putExtra("editor_type", 5);
        } else {
            intent.putExtra("editor_type", 4);
        }

        intent.putExtra("filename", filename.getAbsolutePath());
        fragment.startActivity(intent);
    }

    protected void applyFileFlags(File item, boolean isFolder, boolean isPlaylist, boolean isAlbum)
    {
        // Cue or cached albums take precedence over playlists, and playlists over folders; plain
        // files stay 0.
        int fileType = 0;
        if (isAlbum) {
            fileType = 2;
        } else if (isPlaylist) {
            fileType = 3;
        } else if (isFolder) {
            fileType = 1;
        }

        AddToPlaylistEvent.postFile(getActivity(), item, fileType);
    }

    public void openFolder(File folder)
    {
        // Confirmation and deletion are left to ViewUtil, with the presenter's callback.
        ViewUtil.confirmDelete(getActivity(), folder, listener);
    }

    /**
     * Ratings apply to plain files only. The value is read from the database entry that
     * getSongIdByPath returns for the file path.
     */
    private void showRatingDialog(File filename, boolean isFolder, boolean isPlaylist, boolean isAlbum)
    {
        if ((isFolder) || (isPlaylist) || (isAlbum)) {
            return;
        }

        LibraryDatabase libraryDatabase = DataManager.getInstance().getDatabase();

        ThemedDialog ratingDialog = new ThemedDialog(getActivity());
        View ratingLayout = ThemeHelper.inflate(getActivity(), R.layout.dialog_rating, null, false);

        RatingBar ratingBar = (RatingBar) ButterKnife.findById(ratingLayout, R.id.rating_bar);

        long id = libraryDatabase.getSongIdByPath(filename.toString());
        float rating = libraryDatabase.getRating(id);
        ratingBar.setRating(rating);

        // The song id, the absolute path and the bar itself are handed to the OK listener.
        final String path = filename.getAbsolutePath();

        ratingDialog.setView(ratingLayout);
        ratingDialog.setTitle(getString(R.string.rating));
        ratingDialog.setPositiveButton(R.string.ok, new PresenterRatingClickListener(this, ratingBar, id, path));
        ratingDialog.setNegativeButton(R.string.cancel, new PresenterCancelClickListener(this));
        ratingDialog.show();
    }

    protected void loadTagsWithDialog(File filename)
    {
        // The check runs as the task of a progress dialog that shows a loading message.
        FileLoadCheckRunnable fileLoadCheckRunnable = new FileLoadCheckRunnable(this, filename);
        ProgressTaskDialog progress = new ProgressTaskDialog(getActivity(), fileLoadCheckRunnable);
        progress.setMessage(getString(R.string.loading));
        progress.startTask();
    }

    public void onLoadFinished(Loader loader, ArrayList items)
    {
        int id = loader.getId();
        // Results for any level other than the current one are dropped, and pendingFolder is
        // cleared either way.
        if (id == loaderId) {
            // The root level has no back row.
            boolean showBack = id != 1000000;
            BrowserLoader browserLoader = (BrowserLoader)loader;

            File dir = browserLoader.getFiles();
            BrowserListAdapter adapter = new BrowserListAdapter(getActivity(), dir, items, showBack, readTags, clickListener);
            // The new adapter replaces any earlier one stored for this level.
            adapters.put(id, adapter);
            applyAdapter(adapter);
            restoreScrollPosition(id);

            fragment.updateCurrentLocation();
        }

        pendingFolder = null;
    }

    private void applyAdapter(BrowserListAdapter adapter)
    {
        if (adapter != null) {
            adapter.setSelectedFile(currentFolder);
            fragment.setListAdapter(adapter);
        }
    }

    protected void restoreScrollPosition(int id)
    {
        // A stored state wins. Otherwise, after goUp, the list scrolls so the folder just left is
        // the first row, with offset 0.
        ListScrollState scrollState = (ListScrollState)listViewStates.get(id);
        if (scrollState != null) {
            scrollState.restore(fragment.getListView());
        } else {
            if (pendingFolder != null) {
                BrowserListAdapter adapter = getCurrentAdapter();
                if (adapter != null) {
                    int p = adapter.getPosition(pendingFolder);
                    if (p >= 0) {
                        ListScrollState backListState = new ListScrollState(p, 0);
                        backListState.restore(fragment.getListView());
                    }
                }
            }
        }
    }

    private void refresh()
    {
        BrowserListAdapter adapter = getCurrentAdapter();
        if (adapter != null) {
            File folder = adapter.getCurrentFolder();
            // No current folder means the whole stack is rebuilt. Otherwise the current level's
            // loader reruns with its stored args.
            if (folder == null) {
                reloadAll();
            } else {
                fragment.restartLoader(loaderId, getLoaderArgs(loaderId));
            }
        }
    }

    private void reloadAll()
    {
        fragment.setListAdapter(null);
        // Example: loaderId 1000002 destroys 1000000, 1000001 and 1000002. At -1 or 999999 the
        // loop does nothing.
        for (int i = 1000000; i <= loaderId; i++) {
            destroyLoader(i);
        }
        // All scroll states go, so rebuilt levels start at the top.
        listViewStates.clear();
        loadFolders(true);
    }

    protected void startFileLoader(File folder)
    {
        Bundle args = new Bundle();

        // A null folder gives a bundle without a filename.
        if (folder != null) {
            args.putString("loader_filename", folder.getAbsolutePath());
        }

        startLoader(args);
    }

    protected void startScanLoader(String paths)
    {
        Bundle args = new Bundle();
        args.putString("loader_scan_string", paths);

        startLoader(args);
    }

    private void startLoader(Bundle args)
    {
        // Only reserves the next id and records its args; starting the loader is left to other
        // code.
        loaderId += 1;
        putLoaderArgs(loaderId, args);
    }

    public void putLoaderArgs(int id, Bundle args)
    {
        loaderArgs.put(id, args);
    }

    private void loadFolders(boolean loadDefaultFolder)
    {
        String folderString = PreferenceUtil.getString(getActivity(), "file_scan_folders_string", StorageUtil.getMusicPathPattern(getActivity()));
        // An empty preference string falls back to the storage music path pattern.
        if (folderString.equals("")) {
            folderString = StorageUtil.getMusicPathPattern(getActivity());
        }

        folders = FileUtils.parseFileList(folderString);
        if (loadDefaultFolder) {
            // 999999, so the first startLoader or incrementLoaderId gives the root id 1000000.
            loaderId = 999999;

            for (int i = 0, s = folders.size(); i < s; i++) {
                File folder = (File)folders.get(i);

                // Only entries that exist as directories are quick-scanned.
                if ((folder.isDirectory())) {
                    quickScan(folder);
                }
            }

            // With several folders the root is a scan list of all of them, with one folder it is
            // that folder, and with none nothing loads. When a jump to the playing folder follows,
            // only the args are recorded and the fragment is not asked to load.
            if (folders.size() > 1) {
                if (!startInPlayingFolder) {
                    fragment.loadScan(folderString);
                } else {
                    startScanLoader(folderString);
                }
            } else if (folders.size() == 1) {
                if (!startInPlayingFolder) {
                    fragment.loadDirectory((File)folders.get(0));
                } else {
                    startFileLoader((File)folders.get(0));
                }
            }
        }
    }

    public String getDisplayPath(File filename)
    {
        String displayName = null;

        // Only below the root level; at the root the plain file name is used.
        if (loaderId > 1000000) {
            int highestIndex = 0;
            File targetFolder = null;

            // Picks the longest configured folder path that prefixes the file. Example: folder
            // /sdcard/Music and file /sdcard/Music/Rock/Live give Music/Rock/Live, shown as Music
            // > Rock > Live.
            for (File folder : (ArrayList<File>) folders) {
                String basePath = folder.getAbsolutePath();

                String parsedPath = filename.getAbsolutePath();
                if (parsedPath.startsWith(basePath)) {
                    int baseLength = basePath.length();
                    if (baseLength > highestIndex) {
                        highestIndex = baseLength;
                        targetFolder = folder;
                    }
                }
            }

            if (targetFolder != null) {
                String targetPath = targetFolder.getAbsolutePath();
                String parsedPath = filename.getAbsolutePath();

                int index = parsedPath.indexOf(targetPath);
                if (index != -1) {
                    displayName = targetFolder.getName() + parsedPath.substring(targetPath.length());
                }
            }
        }

        if (displayName == null) {
            displayName = filename.getName();
        }

        return displayName.replace("/", " > ");
    }

    private void navigateTo(String fileName)
    {
        // Null or empty names are ignored.
        if ((fileName == null) || ("".equals(fileName))) {
            return;
        }

        fragment.setListAdapter(null);
        // Levels below the root are destroyed. 1000000 keeps its entries until the first
        // startScanLoader or startFileLoader below overwrites its args.
        for (int i = loaderId; i > 1000000; i--) {
            destroyLoader(i);
        }

        loaderId = 999999;

        Stack<File> destination = new Stack();
        File parent = new File(fileName).getParentFile();
        if (parent != null) {
            parent = parent.getAbsoluteFile();
        }

        // Example: folders [/music], file /music/a/b/x.mp3. The stack gets /music/a/b, /music/a,
        // then /music, which matches and stops the climb. A path under no configured folder climbs
        // to the filesystem root.
        while (parent != null) {
            destination.push(parent);

            boolean scanned = false;
            for (File folder : (ArrayList<File>) folders) {
                if (parent.equals(folder)) {
                    scanned = true;
                    break;
                }
            }

            if (scanned) {
                break;
            }

            parent = parent.getParentFile();
        }

        // With several folders the scan list becomes level 1000000, and the first folder level
        // follows it.
        if (folders.size() > 1) {
            String folderString = PreferenceUtil.getString(getActivity(), "file_scan_folders_string", StorageUtil.getMusicPathPattern(getActivity()));
            if (folderString.equals("")) {
                folderString = StorageUtil.getMusicPathPattern(getActivity());
            }

            startScanLoader(folderString);
        }

        // Continuing the example: /music is recorded as 1000000 and /music/a as 1000001. The
        // deepest folder, /music/a/b, is loaded by the fragment, and every level above it only has
        // its args recorded.
        while (!destination.empty()) {
            File folder = destination.pop();
            if (destination.empty()) {
                fragment.loadDirectory(folder);
            } else {
                startFileLoader(folder);
            }
        }
    }

    private void jumpToPlaying()
    {
        // Cleared first, so a later focus change or resume does not jump again.
        startInPlayingFolder = false;
        TrackItem song = SongEvent.get();

        if (song != null && song.getUri() != null) {
            navigateTo(song.toString());
        } else {
            // No playing track, so the stack is rebuilt from the configured folders.
            reloadAll();
        }
    }

    /**
     * Collects the tracks of every selected file, folder, cue sheet or playlist, as the single row
     * action does for one item, and posts them together.
     */
    private void addSelectionToPlaylist(final int[] locations)
    {
        BrowserListAdapter adapter = (BrowserListAdapter)fragment.getListAdapter();
        ArrayList trackList = new ArrayList();

        for (int location : locations) {
            File item = FileUtils.resolveFile((File)adapter.getItem(location));

            int fileType = 0;
            // Same type precedence as applyFileFlags, judged by file name and adapter cache.
            if (StringUtil.hasExtensionIn(item.getName(), CueFile.CUE_EXTENSIONS) || adapter.isCached(item)) {
                fileType = 2;
            } else if (StringUtil.hasExtensionIn(item.getName(), Playlist.PLAYLIST_EXTENSIONS)) {
                fileType = 3;
            } else if (item.isDirectory()) {
                fileType = 1;
            }

            ArrayList tracks = new AddToPlaylistEvent(item, fileType).getPlaylist(getActivity());
            // Null track lists are skipped, so the post may carry an empty list.
            if (tracks != null) {
                trackList.addAll(tracks);
            }
        }

        AddToPlaylistEvent.post(getActivity(), trackList);
    }

    /**
     * Asks once for all selected files and folders, unless deleting without confirmation is set,
     * then deletes them one after the other behind one progress dialog.
     */
    private void deleteSelection(final int[] locations)
    {
        BrowserListAdapter adapter = (BrowserListAdapter)fragment.getListAdapter();
        ArrayList<File> files = new ArrayList<>();
        StringBuilder names = new StringBuilder();

        for (int location : locations) {
            File item = FileUtils.resolveFile((File)adapter.getItem(location));
            files.add(item);
            // Names are joined as a.mp3, b.mp3 for the warning text.
            names.append(names.length() > 0 ? ", " : "").append(item.getName());
        }

        if (PreferenceUtil.getBoolean(getActivity(), "browser_delete_without_confirmation", false)) {
            deleteFiles(files);
        } else {
            ThemedDialog builder = new ThemedDialog(getActivity());
            builder.setTitle(getString(R.string.delete));
            builder.setMessage(String.format(getString(R.string.delete_warning), names));
            // Only Yes deletes; No just closes the dialog.
            builder.setPositiveButton(R.string.comp_yes, new BrowserDeleteSelectionListener(this, files));
            builder.setNegativeButton(R.string.comp_no, null);
            builder.show();
        }
    }

    final void deleteFiles(ArrayList<File> files)
    {
        // A fresh callback is made for each task instead of reusing listener.
        ProgressTaskDialog progressDialog = new ProgressTaskDialog(getActivity(), new BrowserDeleteSelectionTask(new FileDeleteCallback(this), files));
        progressDialog.setMessage(getString(R.string.deleting));
        progressDialog.startTask();
    }

    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        switch (key) {
            case "browser_list_sort":
                // Sort and cue-support changes notify observers of BrowserLoader.REFRESH_URI
                // rather than rebuilding levels here.
                getActivity().getContentResolver().notifyChange(BrowserLoader.REFRESH_URI, null);
                break;
            case "browser_read_tags":
                // Adapters take readTags when they are built, so every level is rebuilt.
                readTags = sharedPreferences.getBoolean("browser_read_tags", true);
                reloadAll();
                break;
            case "scanner_cue_support":
                getActivity().getContentResolver().notifyChange(BrowserLoader.REFRESH_URI, null);
                break;
            case "browser_show_current_location":
                fragment.updateCurrentLocation();
                break;
            case "browser_folder_show_stats":
            case "browser_file_show_stats":
            case "browser_file_show_icons":
            case "browser_wrap_text":
                // Display options rerun the current level through refresh, which rebuilds its
                // adapter in onLoadFinished.
                refresh();
                break;
        }
    }

    public void incrementLoaderId()
    {
        // Advances the id without recording args, unlike startLoader.
        loaderId += 1;
    }

    public int getLoaderId()
    {
        return loaderId;
    }
}
