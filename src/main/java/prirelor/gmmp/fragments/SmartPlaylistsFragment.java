/*
 * Lists smart playlists and, one level down, the tracks of a selected one. Level 0 shows the
 * playlist list from loader 9000, created with no arguments; level 1 shows one playlist's contents
 * from loader 10000, whose arguments carry the file path. Loaded results go to SmartPresenter,
 * which also handles clicks, toolbar items and multi-select actions, and can change the level; the
 * options menu is rebuilt after each load to match the level. Scroll positions are kept per level
 * in listStates and are saved with the level and the selected file, then restored from the
 * instance state.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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
import android.widget.ListView;

import prirelor.gmmp.input.ActionModeCallback;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;
import prirelor.gmmp.loaders.GMFragmentLoader;
import prirelor.gmmp.loaders.LoaderCallback;
import prirelor.gmmp.loaders.SmartListLoader;
import prirelor.gmmp.loaders.SmartLoadResult;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.ui.presenter.SmartPresenter;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.views.ListScrollState;

import java.io.File;

public class SmartPlaylistsFragment extends ListFragment implements ActivityHost,
        LoaderManager.LoaderCallbacks<SmartLoadResult>,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
    protected View contentView;

    /**
     * One saved scroll position per level, indexed by level; a slot is null when nothing has been
     * saved for that level.
     */
    private ListScrollState[] listStates;

    /**
     * True while the list is being dragged or flung; set in onScrollStateChanged and read by
     * onTouchEvent.
     */
    private boolean scrolling;

    /**
     * 0 for the playlist list, 1 for a playlist's contents; it selects the loader, the options
     * menu and how checked rows are counted.
     */
    int level;

    private ActionModeCallback actionModeCallback =
            new SmartPlaylistsActionModeCallback(this);

    /**
     * Listener from GMFragmentLoader, held until the next load finishes and then cleared, so it
     * hears of completion once.
     */
    private LoaderCallback pendingListener;

    /**
     * Created in onActivityCreated, then detached and nulled in onDestroyView, so code that uses
     * it needs a live view.
     */
    SmartPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        contentView = ThemeHelper.inflate(getActivity(), R.layout.fragment_smart_playlists,
                null, false);

        return contentView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        contentView = null;

        presenter.detach();
        presenter = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 with RESULT_OK reloads the current level; any other result leaves the
        // list as is.
        if (requestCode == 100)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                refresh();
            }
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        scrolling = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        presenter = new SmartPresenter(this);

        ListView listView = getListView();

        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(actionModeCallback);

        // Two slots, one for level 0 and one for level 1.
        listStates = new ListScrollState[2];

        // Without saved state, loading waits for GMFragmentLoader to call onLoaderReady instead of
        // starting here.
        if (savedInstanceState != null)
        {
            restoreState(savedInstanceState);
        }
        else
        {
            GMFragmentLoader.getInstance().enqueue(this);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (contentView == null)
        {
            return;
        }

        if (listStates != null)
        {
            // The current level's position is first refreshed from the live list. Each level with
            // a stored position then gets keys suffixed with its index, such as
            // listviewstate_index1 and listviewstate_top1.
            saveListState(level);

            outState.putInt("listviewstate_level", level);

            for (int i = 0; i < listStates.length; ++i)
            {
                ListScrollState listState = listStates[i];

                if (listState != null)
                {
                    outState.putInt("listviewstate_index" + i,
                            listState.getPosition());

                    outState.putInt("listviewstate_top" + i,
                            listState.getOffset());
                }
            }

            // Saving the selected file's path lets restoreState reopen the contents level
            // directly.
            SmartPlaylistFile smartPlaylistFile = presenter.getSelectedPlaylist();

            if (smartPlaylistFile != null)
            {
                outState.putString("state_smart_filename",
                        smartPlaylistFile.getFile().getAbsolutePath());
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Nulled here, so isActionModeActive and finishActionMode must not be called after
        // destruction.
        actionModeCallback = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        if (level == 0)
        {
            ThemeHelper.inflateMenu(menu, menuInflater, R.menu.menu_smart);
        }
        else
        {
            ThemeHelper.inflateMenu(menu, menuInflater, R.menu.menu_smart_contents);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        return presenter.onToolbarItemSelected(menuItem);
    }

    protected void saveListState(int level)
    {
        listStates[level] = new ListScrollState(getListView());
    }

    protected void restoreState(Bundle savedInstanceState)
    {
        try
        {
            // Missing keys default to 0, giving level 0 and the top of the list.
            level = savedInstanceState.getInt("listviewstate_level", 0);

            for (int i = 0; i < listStates.length; ++i)
            {
                int index = savedInstanceState.getInt("listviewstate_index" + i, 0);
                int top = savedInstanceState.getInt("listviewstate_top" + i, 0);

                if (index != 0 && top != 0)
                {
                    listStates[i] = new ListScrollState(index, top);
                }
            }

            String selectedPath = savedInstanceState.getString("state_smart_filename");

            // A saved path reopens that playlist's contents; without one the playlist list is
            // loaded. An exception anywhere in restoring is only logged.
            if (selectedPath != null)
            {
                loadSmartPlaylist(selectedPath);
            }
            else
            {
                getLoaderManager().initLoader(9000, null, this);
            }
        }
        catch (Exception ex)
        {
            Logger.logException("SmartFragment", ex);
        }
    }

    @Override
    public void handleIntent(Intent intent)
    {
    }

    public void loadSmartPlaylist(String fullPath)
    {
        Bundle bundle = new Bundle();

        bundle.putString("selected_smart_playlist", fullPath);

        // initLoader keeps an existing loader with id 10000 and its data, so an already loaded
        // playlist is not read again; reloadSmartPlaylist uses restartLoader to force a fresh
        // read.
        getLoaderManager().initLoader(10000, bundle, this);
    }

    public void refresh()
    {
        // Level 0 restarts the list loader. At level 1 the selected playlist is reread by path,
        // and with no selection only an error is logged.
        if (level == 0)
        {
            getLoaderManager().restartLoader(9000, null, this);
        }
        else
        {
            SmartPlaylistFile smartPlaylistFile = presenter.getSelectedPlaylist();

            if (smartPlaylistFile != null)
            {
                reloadSmartPlaylist(smartPlaylistFile.getFile().getAbsolutePath());
            }
            else
            {
                Logger.error("SmartFragment", "No selected item");
            }
        }
    }

    public void reloadSmartPlaylist(String fileName)
    {
        Bundle bundle = new Bundle();

        bundle.putString("selected_smart_playlist", fileName);

        getLoaderManager().restartLoader(10000, bundle, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        presenter.onItemClick(level, position, id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back first closes an active action mode, then steps from the contents level to the
            // list; at level 0 it returns false so the host handles it.
            if (isActionModeActive())
            {
                finishActionMode();

                return true;
            }
            else if (level > 0)
            {
                // Going back clears the adapter and the contents level's scroll slot, reattaches
                // the list loader (which delivers its kept result if it has one), destroys the
                // contents loader and has the presenter release its cursor.
                setListAdapter(null);
                listStates[level] = null;

                level = 0;

                getLoaderManager().initLoader(9000, null, this);
                getLoaderManager().destroyLoader(10000);

                presenter.releaseCursor();

                return true;
            }
        }

        return false;
    }

    @Override
    public void onLoaderReady(LoaderCallback listener)
    {
        // Keeps the listener until the first load finishes, then starts the list loader.
        pendingListener = listener;

        getLoaderManager().initLoader(9000, null, this);
    }

    public boolean isActionModeActive()
    {
        return actionModeCallback.isActive();
    }

    public void finishActionMode()
    {
        actionModeCallback.finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        // Returns true only while the list is still and no action mode is active; otherwise false.
        return !scrolling && !isActionModeActive();
    }

    @Override
    public String getTitle()
    {
        // Title from the ui_quicknav_name_7 preference, falling back to the smart string resource.
        return PreferenceUtil.getString(getActivity(), "ui_quicknav_name_7",
                getString(R.string.smart));
    }

    @Override
    public Loader<SmartLoadResult> onCreateLoader(int id, Bundle args)
    {
        // Null arguments mean the playlist list, and arguments with a path mean that file's
        // contents; arguments without the path key yield null.
        if (args == null)
        {
            return new SmartListLoader(getActivity().getApplicationContext());
        }
        else
        {
            String selectedPath = args.getString("selected_smart_playlist");

            if (selectedPath != null)
            {
                return new SmartListLoader(getActivity().getApplicationContext(),
                        new File(selectedPath));
            }
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<SmartLoadResult> loader, SmartLoadResult loadResult)
    {
        onSmartPlaylistLoaded(loader, loadResult);
    }

    public void onSmartPlaylistLoaded(Loader<SmartLoadResult> loader, SmartLoadResult loadResult)
    {
        try
        {
            // Results arriving while the fragment is not added are dropped, and the pending
            // listener stays set.
            if (!isAdded())
            {
                return;
            }

            if (pendingListener != null)
            {
                pendingListener.onFragmentDone(this);
                pendingListener = null;
            }

            presenter.showLoaderData(loadResult);

            // Rebuilds the options menu so that onCreateOptionsMenu picks the one for the level
            // the presenter may have just set.
            getActivity().invalidateOptionsMenu();
        }
        catch (Exception ex)
        {
            Logger.logException("SmartFragment", ex);
        }
    }

    @Override
    public void onLoaderReset(Loader<SmartLoadResult> loader)
    {
        // && binds tighter than ||, so the adapter is cleared only when the reset loader feeds the
        // level being shown; resetting loader 10000 while at level 0 leaves the list alone.
        if (loader.getId() == 9000 && level == 0 ||
                loader.getId() == 10000 && level == 1)
        {
            setListAdapter(null);
        }
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void restoreListPosition(int level)
    {
        // Reapplies a level's saved scroll position if there is one; level must be 0 or 1, because
        // the array has two slots.
        ListScrollState listScrollState = listStates[level];

        if (listScrollState != null)
        {
            listScrollState.restore(getListView());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount)
    {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Any state other than idle, that is touch scrolling or flinging, counts as scrolling.
        scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    @Override
    public void onFragmentShown()
    {
    }

    @Override
    public void onFragmentHidden()
    {
    }

    @Override
    public void setMenu(Menu menu)
    {
    }
}
