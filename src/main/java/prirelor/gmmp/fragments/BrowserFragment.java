/*
 * Shows a file browser list whose contents come from loaders, and hands navigation, saved state
 * and load results to a BrowserPresenter. Opening a folder or a scan string builds a Bundle, bumps
 * the presenter's loader id, saves the old list position and starts a loader under the new id.
 * onCreateLoader turns that Bundle into a BrowserLoader, and finished results go to the presenter
 * through deliverLoadResult. The presenter is created in onActivityCreated, and most later methods
 * read it. onStart and onStop register and unregister the service listener and the EventBus
 * subscription as a pair.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.TextView;

import butterknife.ButterKnife;

import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.adapters.BrowserListAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.MusicServiceListener;
import prirelor.gmmp.input.ActionModeCallback;
import prirelor.gmmp.loaders.BrowserLoader;
import prirelor.gmmp.loaders.LoaderCallback;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.ui.presenter.BrowserPresenter;
import prirelor.gmmp.util.FileUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;

public class BrowserFragment extends ListFragment implements LoaderManager.LoaderCallbacks,
                                                             AbsListView.OnScrollListener,
                                                             AdapterView.OnItemClickListener,
                                                             MusicServiceListener,
                                                             ActivityHost {
    /**
     * Holds the loader id counter that every load, back press and location update reads, and
     * receives the args of every loader started here.
     */
    BrowserPresenter presenter;
    /**
     * Set by the view injector in onCreateView and nulled by ButterKnife.reset in onDestroyView,
     * so updateCurrentLocation is only usable while the view exists.
     */
    TextView m_CurrentLocationTextView;
    /**
     * Non-null only between onCreateView and onDestroyView; onSaveInstanceState passes that fact
     * to the presenter.
     */
    protected View rootView;

    /**
     * Runs the list's modal multi-choice mode. onDestroy nulls it, so isMultiChoiceActive,
     * finishMultiChoice and onTouchEvent must not run after that.
     */
    private ActionModeCallback multiChoiceCallback = new BrowserActionModeCallback(this);
    private MusicServiceConnection serviceBinder;
    /**
     * True while the list is dragged or flinging, and false once it is idle; onTouchEvent reads
     * it.
     */
    private boolean scrolling;

    /**
     * Set by onLoaderReady; the next deliverLoadResult fires it once and clears it. onConnected
     * reads only whether it is null.
     */
    private LoaderCallback pendingCallback;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new BrowserPreferenceListener(this);


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrolling = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be MainActivity, or it throws ClassCastException.
        MainActivity activity = (MainActivity) getActivity();
        serviceBinder = activity.getServiceConnection();

        final ListView listView = getListView();
        listView.setFastScrollEnabled(true);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        // A long press starts an action mode driven by multiChoiceCallback instead of a plain item
        // click.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(multiChoiceCallback);

        // Matched by the unregistration in onDestroyView.
        PreferenceUtil.registerListener(getActivity(), preferenceListener);

        presenter = new BrowserPresenter(this);
        // savedInstanceState is null on a fresh start and is passed on unchanged.
        presenter.restoreState(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        serviceBinder.addListener(this);
        // A sticky registration hands the presenter the last posted sticky event at once; onStop
        // unregisters it in the reverse order.
        de.greenrobot.event.EventBus.getDefault().registerSticky(presenter);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The flag tells the presenter whether a view still exists to save state from.
        presenter.saveState(savedInstanceState, rootView != null);
    }


    @Override
    public void onStop() {
        super.onStop();
        de.greenrobot.event.EventBus.getDefault().unregister(presenter);
        serviceBinder.removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        preferenceListener = null;
        serviceBinder = null;
        multiChoiceCallback = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ThemeHelper.inflateMenu(menu, inflater, R.menu.menu_browser);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return presenter.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any non-idle state, touch scroll or fling, counts as scrolling.
        scrolling = (scrollState != SCROLL_STATE_IDLE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = ThemeHelper.inflate(getActivity(), R.layout.fragment_browser, null, false);
        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        presenter.detach();

        // Nulls m_CurrentLocationTextView through the view injector's reset.
        ButterKnife.reset(this);

        rootView = null;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        presenter.onItemClick(parent, pos);
    }

    public boolean isMultiChoiceActive() {
        return multiChoiceCallback.isActive();
    }

    public void finishMultiChoice() {
        multiChoiceCallback.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when the back press is consumed; false lets the caller handle it.
        // Multi-choice is closed first, so for example loader id 1000001 with a selection active
        // only ends the selection.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isMultiChoiceActive()) {
                finishMultiChoice();
                return true;
            }
            // loader ids above 1000000 belong to folder listings
            else if (presenter.getLoaderId() > 1000000) {
                presenter.goUp();
                return true;
            }
        }

        return false;
    }

    @Override
    public void handleIntent(Intent intent) {
        presenter.handleIntent(intent);
    }

    @Override
    public void setMenu(Menu menu) {

    }

    @Override
    public void onLoaderReady(LoaderCallback callback) {
        // Kept until the next load result so that the caller is told when the fragment is done.
        pendingCallback = callback;

        presenter.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false while scrolling or in multi-choice mode, and true otherwise.
        if (scrolling || multiChoiceCallback.isActive())
            return false;

        return true;
    }

    @Override
    public String getTitle() {
        // Uses the user's name from preferences and falls back to the folder string.
        return PreferenceUtil.getString(getActivity(), "ui_quicknav_name_5", getString(R.string.folder));
    }

    @Override
    public void onConnected(MusicService service) {
        // Passes true when no loader callback is waiting.
        presenter.onFocusChanged(pendingCallback == null);
    }

    @Override
    public void onDisconnected() { }

    @Override
    public void onFragmentShown() { }

    @Override
    public void onFragmentHidden() { }

    public void loadDirectory(File path) {
        Bundle args = new Bundle();

        // A null path leaves the key out, so onCreateLoader takes the scan-string branch with a
        // null scan string.
        if (path != null)
            args.putString("loader_filename", path.getAbsolutePath());

        restoreLoader(args);
    }

    protected void restoreLoader(Bundle args) {
        // The id is read before the increment, so the list position is saved under the old loader
        // and the new load runs under the incremented id. A negative id means there was no earlier
        // listing, so nothing is saved.
        int currentLoaderID = presenter.getLoaderId();
        presenter.incrementLoaderId();

        if (currentLoaderID >= 0) {
            presenter.saveListPosition(currentLoaderID);
        }

        startLoader(presenter.getLoaderId(), args);
    }

    public void startLoader(int loaderID, Bundle args) {
        presenter.putLoaderArgs(loaderID, args);

        LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses any loader that already exists with this id and ignores the new args,
        // which is why restoreLoader bumps the id before it calls this.
        loaderManager.initLoader(loaderID, args, BrowserFragment.this);
    }

    public void loadScan(String scanString) {
        Bundle args = new Bundle();
        args.putString("loader_scan_string", scanString);

        restoreLoader(args);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Args are recorded here too, because reinitLoader and restartLoader reach this point
        // without startLoader.
        presenter.putLoaderArgs(id, args);

        String filename = null;
        String scanstring = null;

        // When both keys are present the filename wins and the scan string is ignored.
        if (args.containsKey("loader_filename"))
            filename = args.getString("loader_filename");

        else if (args.containsKey("loader_scan_string"))
            scanstring = args.getString("loader_scan_string");

        if (filename != null)
            return new BrowserLoader(getActivity().getApplicationContext(), new File(filename));

        // Used for scan loads, where the scan string is parsed into a list of files for the
        // loader.
        ArrayList<File> files = FileUtils.parseFileList(scanstring);
        return new BrowserLoader(getActivity().getApplicationContext(), files);
    }

    public void deliverLoadResult(Loader loader, ArrayList data) {
        presenter.onLoadFinished(loader, data);

        // The callback fires for only one result and is then dropped.
        if (pendingCallback != null) {
            pendingCallback.onFragmentDone(this);
            pendingCallback = null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data1) {
        deliverLoadResult(loader, (ArrayList) data1);
    }

    @Override
    public void onLoaderReset(Loader loader) { }

    public void reinitLoader(int cursorID, Bundle loaderArgs) {
        if (loaderArgs != null) {
            LoaderManager loaderManager = getLoaderManager();
            // Reuses an existing loader for this id if one exists; null args only log an error.
            loaderManager.initLoader(cursorID, loaderArgs, this);
        }
        else {
            Logger.error("BrowserFragment", "reinitLoader failed");
        }
    }

    public void restartLoader(int cursorID, Bundle loaderArgs) {
        if (loaderArgs != null) {
            LoaderManager loaderManager = getLoaderManager();
            // Unlike reinitLoader, this discards any existing loader for the id and loads again
            // with the new args.
            loaderManager.restartLoader(cursorID, loaderArgs, this);
        }
        else {
            Logger.error("BrowserFragment", "restartLoader failed");
        }
    }

    public void updateCurrentLocation() {
        // The location is shown by default when the preference is unset.
        if (PreferenceUtil.getBoolean(getActivity(), "browser_show_current_location", true)) {
            if (presenter.getLoaderId() > 1000000) {
                BrowserListAdapter adapter = presenter.getCurrentAdapter();

                if (adapter != null) {
                    File currentDirectory = adapter.getCurrentFolder();

                    if (currentDirectory != null) {
                        m_CurrentLocationTextView.setText(presenter.getDisplayPath(currentDirectory));
                        m_CurrentLocationTextView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }

            // Exactly 1000000 shows the root separator. A folder id whose adapter or folder is
            // null falls through this check to GONE.
            if (presenter.getLoaderId() == 1000000) {
                m_CurrentLocationTextView.setText(File.separator);
                m_CurrentLocationTextView.setVisibility(View.VISIBLE);
                return;
            }
        }

        m_CurrentLocationTextView.setVisibility(View.GONE);
    }
}
