/*
 * Shows either the list of playlists or the tracks of one open playlist in a single drag-sort
 * list. viewMode picks between them: -1 before the first load, 0 for the list, 1 for an open
 * playlist. Two LoaderManager loaders send their results to onPlaylistsLoaded, which sets or
 * updates the adapter and restores the scroll position kept per mode in listViewStates. Clicks,
 * menus, the back key and the helper listener classes pass actions to PlaylistsPresenter together
 * with the current mode. The first load waits until GMFragmentLoader calls onLoaderReady, and
 * saved state is replayed through restoreState.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.mobeta.android.dslv.DragSortListView;

import prirelor.gmmp.adapters.PlaylistFileAdapter;
import prirelor.gmmp.adapters.PlaylistsAdapter;
import prirelor.gmmp.adapters.a.AlphabetCursorIndexer;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.playlist.PlaylistFactory;
import prirelor.gmmp.input.ActionModeCallback;
import prirelor.gmmp.loaders.GMFragmentLoader;
import prirelor.gmmp.loaders.LoaderCallback;
import prirelor.gmmp.loaders.PlaylistLoadResult;
import prirelor.gmmp.loaders.PlaylistLoader;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.ui.presenter.PlaylistsPresenter;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.ViewUtil;
import prirelor.gmmp.views.ListScrollState;

import java.io.File;

public class PlaylistsFragment extends ListFragment implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, ActivityHost {

    private static final String TAG = "PlaylistsFragment";

    /**
     * Loader ids. onCreateLoader tells the two kinds apart by their args bundle, not by these ids.
     */
    private static final int LOADER_PLAYLIST_DIR_CONTENTS = 7000;
    private static final int LOADER_PLAYLIST = 8000;

    /**
     * Kept up to date by onScrollStateChanged; while it is true, onTouchEvent returns false.
     */
    private boolean isScrolling;

    /**
     * Created in onCreate, set to null in onDestroyView and created again in onCreateView. The
     * helper listener classes reach it through this field.
     */
    protected PlaylistsPresenter presenter;

    private File openPlaylistFile;
    /**
     * Also used as the index into listViewStates, so only -1, 0 and 1 are ever assigned.
     */
    protected int viewMode;
    private Bundle pendingState;
    /**
     * Set by onLoaderReady, and told once after the next load gets past the early-return checks in
     * onPlaylistsLoaded.
     */
    private LoaderCallback pendingCallback;

    /**
     * Slot 0 holds the scroll position of the playlist list, and slot 1 that of the open playlist.
     */
    private ListScrollState[] listViewStates;

    /**
     * Each of these helpers keeps a reference back to this fragment and reads presenter or
     * viewMode from it.
     */
    private ActionModeCallback multiChoiceListener = new PlaylistActionModeCallback(this);
    private View.OnClickListener overflowClickListener = new PlaylistOverflowClickListener(this);
    protected View rootView;
    private DragSortListView.DropListener dropListener = new PlaylistDropListener(this);
    private DragSortListView.DragScrollProfile dragScrollProfile = new PlaylistDragScrollListener(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // kept until restored, so onSaveInstanceState can pass it on unchanged
        pendingState = savedInstanceState;

        isScrolling = false;

        listViewStates = new ListScrollState[2];

        viewMode = -1;

        presenter = new PlaylistsPresenter(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout must supply a DragSortListView as the list, or this cast throws.
        DragSortListView lv = (DragSortListView) getListView();
        lv.setDropListener(dropListener);
        lv.setDragScrollProfile(dragScrollProfile);
        lv.setOnScrollListener(this);
        lv.setFastScrollEnabled(true);

        lv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        lv.setMultiChoiceModeListener(multiChoiceListener);

        // The host activity's result stays RESULT_CANCELED unless other code changes it later.
        getActivity().setResult(Activity.RESULT_CANCELED);

        lv.setOnItemClickListener(this);

        // A saved bundle is replayed at once. Without one, the first load is queued with
        // GMFragmentLoader, and onLoaderReady starts it later. When viewMode is already 0 or 1,
        // nothing new is loaded.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if (viewMode == -1) {
            GMFragmentLoader.getInstance().enqueue(this);
        }
    }

    protected void restoreState(Bundle savedInstanceState) {
        // Clearing pendingState makes later saves write live state instead of this bundle again.
        pendingState = null;

        // Bundle.getInt gives 0 for a missing key, so a bundle without list state restores to the
        // top.
        int idx = savedInstanceState.getInt("listviewstate_index");
        int offset = savedInstanceState.getInt("listviewstate_top");
        listViewStates[0] = new ListScrollState(idx, offset);

        String openPlaylistFileName = savedInstanceState.getString("open_playlist_filename");
        if (openPlaylistFileName != null) {
            idx = savedInstanceState.getInt("playlist_listviewstate_index");
            offset = savedInstanceState.getInt("playlist_listviewstate_top");
            listViewStates[1] = new ListScrollState(idx, offset);

            // closePrevious is false, so the list position just read from the bundle is not
            // replaced by the current view's position.
            openPlaylist(new File(openPlaylistFileName), false);
        } else {
            showPlaylists();
        }
    }

    /**
     * When PlaylistFactory.create returns null for the file, nothing changes: the mode, the file
     * and the loaders stay as they were.
     */
    public void openPlaylist(File playlistFile, boolean closePrevious) {
        if (PlaylistFactory.create(getActivity(), playlistFile) != null) {
            setPlaylistFile(playlistFile, closePrevious);
            Bundle playlistArgs = new Bundle();
            playlistArgs.putString("selected_playlist", playlistFile.getAbsolutePath());
            // initLoader reuses an existing loader with the same id and ignores the new args.
            // closePlaylist destroys that loader so the next opened file gets a fresh one.
            getLoaderManager().initLoader(LOADER_PLAYLIST, playlistArgs, this);
        }
    }

    private void showPlaylists() {
        viewMode = 0;
        getLoaderManager().initLoader(LOADER_PLAYLIST_DIR_CONTENTS, null, this);
    }

    private void setPlaylistFile(File playlistFile, boolean save) {
        this.viewMode = 1;
        this.openPlaylistFile = playlistFile;

        // remember the position in the playlists list before switching to the playlist
        if (save) {
            listViewStates[0] = new ListScrollState(getListView());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // keep previously saved state if the fragment is recreated prior to being shown
        if (pendingState != null) {
            outState.putAll(pendingState);
            return;
        }

        super.onSaveInstanceState(outState);

        if (viewMode == 1) {
            // Slot 0 can be null if the list was never shown or saved, and then its keys are left
            // out.
            ListScrollState sss = listViewStates[0];
            if (sss != null) {
                outState.putInt("listviewstate_index", sss.getPosition());
                outState.putInt("listviewstate_top", sss.getOffset());
            }

            // openPlaylistFile must be set whenever viewMode is 1; setPlaylistFile assigns both
            // together.
            outState.putString("open_playlist_filename", openPlaylistFile.getAbsolutePath());

            // Without a view, the slot 1 position stored earlier is written instead of reading
            // from the list.
            if (rootView != null) {
                listViewStates[1] = new ListScrollState(getListView());
            }

            outState.putInt("playlist_listviewstate_index", listViewStates[1].getPosition());
            outState.putInt("playlist_listviewstate_top", listViewStates[1].getOffset());

            ListAdapter adapter = getListAdapter();
            if (adapter != null) {
                if (adapter instanceof PlaylistFileAdapter) {
                    PlaylistFileAdapter playlistFileAdapter = (PlaylistFileAdapter) adapter;

                    // Unsaved track edits are written to the playlist file while state is saved. A
                    // failure is only logged, and the save of state goes on.
                    if (playlistFileAdapter.isModified()) {
                        try {
                            playlistFileAdapter.saveChanges();
                        } catch (Exception e) {
                            Logger.logError(TAG, e);
                        }
                    }
                }
            }
        } else {
            // the playlists list is shown, save its state here
            if (rootView != null) {
                ListScrollState sss = new ListScrollState(getListView());
                listViewStates[0] = sss;

                outState.putInt("listviewstate_index", sss.getPosition());
                outState.putInt("listviewstate_top", sss.getOffset());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // These listeners are released here, and isActionModeActive and onTouchEvent read
        // multiChoiceListener.
        overflowClickListener = null;
        multiChoiceListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (viewMode == 1) {
            ThemeHelper.inflateMenu(menu, inflater, R.menu.menu_playlist_tracks);
        } else {
            ThemeHelper.inflateMenu(menu, inflater, R.menu.menu_playlists);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter gets the mode so one handler can serve both menu resources.
        return presenter.handleMenuItem(item, viewMode);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();

        // Mode 0 gets the playlist list context menu, and both 1 and -1 get the editor menu.
        if (viewMode == 0) {
            inflater.inflate(R.menu.contextmenu_playlist_files, menu);
        } else {
            inflater.inflate(R.menu.contextmenu_playlist_file_editor, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with the theme helper and without a parent, and the framework
        // attaches it.
        rootView = ThemeHelper.inflate(getActivity(), R.layout.fragment_playlist_files, null, false);

        // The presenter was set to null in onDestroyView, so a view that is created again needs a
        // new one.
        if (presenter == null) {
            presenter = new PlaylistsPresenter(this);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        try {
            if (viewMode >= 0) {
                // The current mode's position is saved before the view goes, so onPlaylistsLoaded
                // can restore it later. Mode -1 has no slot and is skipped.
                listViewStates[viewMode] = new ListScrollState(getListView());
            }

            if (presenter != null) {
                if (viewMode == 1) {
                    // An open playlist is closed through the presenter before it detaches. Any
                    // error in this block is logged, and super.onDestroyView still runs in
                    // finally.
                    presenter.closePlaylist(false, false);
                }
                presenter.detach();
                presenter = null;
            }

            rootView = null;
        } catch (Exception e) {
            Logger.logError(TAG, e);
        } finally {
            super.onDestroyView();
        }
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        // Fast scroll is turned off around the adapter swap and on again afterwards, and this also
        // happens when closePlaylist passes null.
        ViewUtil.disableFastScroll(getListView());

        super.setListAdapter(adapter);

        ViewUtil.enableFastScroll(getListView());
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Mode 1 treats a tap as choosing a song. Modes 0 and -1 treat it as opening a playlist
        // entry.
        if (viewMode == 1) {
            presenter.onSongSelected(position);
        } else {
            presenter.onItemClicked(position);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        isScrolling = (scrollState != SCROLL_STATE_IDLE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Empty
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first ends action mode, then closes an open playlist. Otherwise it returns false so
        // the caller can handle the key. An exception is logged and also ends in false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (isActionModeActive()) {
                    finishActionMode();
                    return true;
                } else if (viewMode == 1) {
                    presenter.closePlaylist(false, true);
                    return true;
                }
            } catch (Exception e) {
                Logger.logError(TAG, e);
            }
        }

        return false;
    }

    @Override
    public void handleIntent(Intent intent) {
        try {
            String action = intent.getAction();
            // The reset action only matters while a playlist is open, and other actions are
            // ignored.
            if (action != null && action.equals("prirelor.gmmp.action.reset") && viewMode == 1) {
                presenter.closePlaylist(false, true);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    @Override
    public void onLoaderReady(LoaderCallback callback) {
        // The callback is kept until onPlaylistsLoaded gets past its checks, and is then told once
        // and cleared.
        this.pendingCallback = callback;
        showPlaylists();
    }

    public boolean isActionModeActive() {
        return multiChoiceListener.isActive();
    }

    public void finishActionMode() {
        multiChoiceListener.finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touch is reported as handled only when the list is not scrolling and no multi-select
        // mode is running.
        return !isScrolling && !multiChoiceListener.isActive();
    }

    @Override
    public String getTitle() {
        // The title comes from the ui_quicknav_name_6 preference, and the playlist string is the
        // default.
        return PreferenceUtil.getString(getActivity(), "ui_quicknav_name_6", getString(R.string.playlist));
    }

    // Loader
    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        // A null bundle, as passed by showPlaylists, closePlaylist and reloadPlaylists, means the
        // directory listing. A bundle with selected_playlist loads that one file, and any other
        // bundle gives no loader.
        if (bundle == null) {
            return new PlaylistLoader(getActivity().getApplicationContext());
        }

        String selectedPlaylistPath = bundle.getString("selected_playlist");
        if (selectedPlaylistPath != null) {
            return new PlaylistLoader(getActivity().getApplicationContext(), new File(selectedPlaylistPath));
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        onPlaylistsLoaded(loader, (PlaylistLoadResult) result);
    }

    public void onPlaylistsLoaded(Loader playlistLoader, PlaylistLoadResult trackResult) {
        // Results that arrive while detached, without a view, or before the theme is loaded are
        // dropped. pendingCallback is then not told either.
        if (!isAdded() || rootView == null || !ThemeManager.getInstance().isLoaded()) {
            return;
        }

        boolean loadScrollState = true;

        if (viewMode == 0 && trackResult.cursor != null) {
            // check if we have already set an adapter
            ListAdapter currentAdapter = getListAdapter();

            // Reusing the PlaylistsAdapter keeps the list where it is, so the stored scroll state
            // is not applied. A new adapter gets the saved position.
            if (currentAdapter != null && currentAdapter instanceof PlaylistsAdapter) {
                ((PlaylistsAdapter) currentAdapter).swapCursor(trackResult.cursor);

                loadScrollState = false;
            } else {
                PlaylistsAdapter sca = new PlaylistsAdapter(getActivity(), trackResult.cursor, 0, overflowClickListener);
                // The loader's indexer must be an AlphabetCursorIndexer for this cast to succeed.
                sca.setSectionProvider((AlphabetCursorIndexer) trackResult.indexer);

                setListAdapter(sca);
            }
        } else if (viewMode == 1 && trackResult.playlist != null) {
            setListAdapter(new PlaylistFileAdapter(getActivity(), trackResult.playlist, overflowClickListener));
        }

        // Rebuilding the options menu lets onCreateOptionsMenu pick the menu for the mode just
        // shown.
        getActivity().invalidateOptionsMenu();

        if (viewMode >= 0) {
            ListScrollState sss = listViewStates[viewMode];
            if (loadScrollState && sss != null) {
                sss.restore(getListView());
            }
        }

        if (pendingCallback != null) {
            pendingCallback.onFragmentDone(this);
            pendingCallback = null;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void reloadPlaylists() {
        // restartLoader throws away any running or finished directory load and starts again,
        // unlike the initLoader calls elsewhere.
        getLoaderManager().restartLoader(LOADER_PLAYLIST_DIR_CONTENTS, null, this);
    }

    public void closePlaylist() {
        // Clearing slot 1 makes the next opened playlist start at the top, while slot 0 still
        // returns the list to its old position.
        openPlaylistFile = null;
        listViewStates[1] = null;

        viewMode = 0;
        setListAdapter(null);

        getLoaderManager().initLoader(LOADER_PLAYLIST_DIR_CONTENTS, null, this);
        // The playlist loader is destroyed so the next openPlaylist call builds one with its own
        // file path.
        getLoaderManager().destroyLoader(LOADER_PLAYLIST);
    }

    @Override
    public void setMenu(Menu menu) {

    }

    @Override
    public void onFragmentShown() {

    }

    @Override
    public void onFragmentHidden() {

    }
}
