/*
 * Lets the user pick an existing playlist file to which the pending tracks are added. A loader
 * fills the list with playlist files. Tapping one runs SavePlaylistTask under a progress dialog,
 * which writes the tracks and then calls closeAfterSave to clear the sticky AddToPlaylistEvent and
 * finish the activity. The scroll position is kept in listState across view re-creation and
 * saved-state round trips, and is reapplied each time loaded data is shown. The options menu
 * creates a new playlist once write access is granted, then reloads the list.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.mobeta.android.dslv.DragSortListView;

import prirelor.gmmp.activities.ThemedActivity;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.events.AddToPlaylistEvent;
import prirelor.gmmp.loaders.PlaylistLoadResult;
import prirelor.gmmp.loaders.PlaylistLoader;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StoragePermissions;
import prirelor.gmmp.views.ListScrollState;
import prirelor.gmmp.views.ProgressTaskDialog;

import java.io.File;

public class SavePlaylistFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<PlaylistLoadResult>,
        AdapterView.OnItemClickListener
{
    private View contentView;

    /**
     * Bundle handed to onCreate, kept until restoreListState consumes it, so that a save happening
     * before then can pass it on unchanged.
     */
    private Bundle savedState;

    // -1: nothing loaded yet, 0: loader started
    private int loaderState;

    /**
     * Scroll position captured when the view is destroyed or read back from a bundle;
     * showPlaylistFiles reapplies it once the list has data.
     */
    private ListScrollState listState;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        savedState = savedInstanceState;
        loaderState = -1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        DragSortListView listView = (DragSortListView) getListView();

        // Defaults the result to cancelled, so leaving without picking a file reports no save to
        // the calling activity.
        getActivity().setResult(Activity.RESULT_CANCELED);

        setHasOptionsMenu(true);

        ((ThemedActivity) getActivity()).setHomeIndicator(
                ThemeHelper.getThemeDrawable(getActivity(), R.attr.actionCancelButtonDrawable));

        ((ThemedActivity) getActivity()).setTitleText(getString(R.string.add_to_playlist));

        listView.setOnItemClickListener(this);

        // A saved bundle restores the scroll position and starts loading; otherwise loading starts
        // only while loaderState is still -1, that is, when it has not started yet.
        if (savedInstanceState != null)
        {
            restoreListState(savedInstanceState);
        }
        else if (loaderState == -1)
        {
            startLoading();
        }
    }

    protected void restoreListState(Bundle savedInstanceState)
    {
        // Clearing savedState marks the bundle as consumed, so onSaveInstanceState writes fresh
        // values from the live list instead of echoing the old bundle.
        savedState = null;

        int index = savedInstanceState.getInt("listviewstate_index");
        int top = savedInstanceState.getInt("listviewstate_top");

        listState = new ListScrollState(index, top);

        startLoading();
    }

    private void startLoading()
    {
        loaderState = 0;
        // initLoader with id 7000 reattaches to an existing loader and its result rather than
        // loading again; reloadFiles uses restartLoader on the same id to force a new load.
        getLoaderManager().initLoader(7000, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // While the old bundle has not been consumed, it is copied through as is, so an earlier
        // scroll position survives repeated saves made without a view.
        if (savedState != null)
        {
            outState.putAll(savedState);

            return;
        }

        super.onSaveInstanceState(outState);

        // With no view there is no list to read a position from, so only the base state is saved.
        if (contentView == null)
        {
            return;
        }

        listState = new ListScrollState(getListView());

        outState.putInt("listviewstate_index", listState.getPosition());
        outState.putInt("listviewstate_top", listState.getOffset());
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        menuInflater.inflate(R.menu.menu_save_to_playlist, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Creating a playlist goes through a write-permission request whose callback calls
        // reloadFiles. Both branches return false, so the item is not reported as consumed.
        if (menuItem.getItemId() == R.id.menu_playlist_new)
        {
            StoragePermissions.requestWriteAccess(
                    getActivity(), true, new SavePlaylistCallback(this));

            return false;
        }

        return false;
    }

    final void reloadFiles()
    {
        getLoaderManager().restartLoader(7000, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = ThemeHelper.inflate(getActivity(),
                R.layout.fragment_playlist_files, null, false);

        return contentView;
    }

    @Override
    public void onDestroyView()
    {
        // Captures the position before the view goes away, so the next view can scroll back once
        // data loads. The click listener is cleared so the old list keeps no reference to this
        // fragment.
        listState = new ListScrollState(getListView());

        getListView().setOnItemClickListener(null);

        super.onDestroyView();

        contentView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        Cursor cursor = (Cursor) getListAdapter().getItem(i);
        // The playlist_file_uri column is used directly as a filesystem path for java.io.File.
        String path = cursor.getString(cursor.getColumnIndex("playlist_file_uri"));

        savePlaylist(path);
    }

    private void savePlaylist(final String path)
    {
        Activity activity = getActivity();
        File file = new File(path);

        // Saving runs only for an existing file while an activity is attached; otherwise the
        // failure is logged and the screen closes without saving.
        if (file.exists() && activity != null)
        {
            Runnable task = new SavePlaylistTask(this, path, activity, file);

            ProgressTaskDialog taskDialog = new ProgressTaskDialog(activity, task);

            taskDialog.setMessage(activity.getString(R.string.saving));
            taskDialog.startTask();
        }
        else
        {
            Logger.error("SavePlaylistFragment", "Cannot save to " + path);

            closeAfterSave();
        }
    }

    public void closeAfterSave()
    {
        // Removing the sticky event keeps a later screen from picking up the same tracks again.
        de.greenrobot.event.EventBus.getDefault().removeStickyEvent(AddToPlaylistEvent.class);

        getActivity().finish();
    }

    @Override
    public Loader<PlaylistLoadResult> onCreateLoader(int id, Bundle args)
    {
        return new PlaylistLoader(getActivity().getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<PlaylistLoadResult> loader, PlaylistLoadResult loadResult)
    {
        showPlaylistFiles(loader, loadResult);
    }

    @Override
    public void onLoaderReset(Loader<PlaylistLoadResult> loader)
    {}

    public void showPlaylistFiles(Loader<PlaylistLoadResult> loader, PlaylistLoadResult playlistLoadResult)
    {
        // A null cursor leaves any current adapter in place; the scroll state is still reapplied
        // afterwards.
        if (playlistLoadResult.cursor != null)
        {
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                    ThemeManager.getInstance().getContext(),
                    R.layout.listitem_save_playlist,
                    playlistLoadResult.cursor,
                    new String[] { "playlist_file_display_name" },
                    new int[] { R.id.playlist_file_listitem_name },
                    0
            );

            setListAdapter(adapter);
        }

        if (listState != null)
        {
            listState.restore(getListView());
        }
    }
}
