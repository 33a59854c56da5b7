/*
 * Runs library searches and lists the results in a multi-select list. Typing, editor actions and
 * the search button all lead to search, which restarts loader 6000 with the trimmed query and a
 * live flag. onCreateLoader turns those arguments into a SearchLoader, and its CursorCache result
 * goes to the presenter through populateResults. The presenter exists from onActivityCreated until
 * onDestroyView. The soft keyboard is shown or hidden as the fragment is shown, hidden or paused.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.TaskProcessor;
import prirelor.gmmp.data.CursorCache;
import prirelor.gmmp.input.ActionModeCallback;
import prirelor.gmmp.loaders.LoaderCallback;
import prirelor.gmmp.loaders.SearchLoader;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.ui.presenter.SearchPresenter;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.ViewUtil;

public class SearchFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ActivityHost {

    private boolean scrolling;
    protected View rootView;

    SearchPresenter presenter;

    /**
     * Created in onCreate and stopped in onDestroy.
     */
    private TaskProcessor searchState;

    EditText m_SearchEditText;

    private ActionModeCallback choiceModeListener = new SearchActionModeCallback(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchState = new TaskProcessor();

        scrolling = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        presenter = new SearchPresenter(this);
        // setupListView uses the injected m_SearchEditText, so it relies on onCreateView having
        // run first, which the fragment lifecycle guarantees.
        setupListView();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing focus on resume keeps the field from taking focus on its own.
        m_SearchEditText.clearFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        searchState.stop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ThemeHelper.inflateMenu(menu, inflater, R.menu.menu_search);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return presenter.onSearchMenuItem(item);
    }

    private void setupListView() {
        ListView listView = getListView();
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(choiceModeListener);

        m_SearchEditText.addTextChangedListener(new SearchTextWatcher(this));
        m_SearchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
    }

    /**
     * A null query is ignored, and a query such as "  beat " becomes "beat". Reusing id 6000
     * replaces the previous search, so only the latest query delivers results.
     */
    public void search(String search, boolean live) {
        if (search == null)
            return;

        Bundle args = new Bundle();
        args.putString("search_string", search.trim());
        args.putBoolean("live", live);
        getLoaderManager().restartLoader(6000,
                args, this);
    }

    public void hideKeyboard() {
        ViewUtil.hideKeyboard(getActivity(), m_SearchEditText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = ThemeHelper.inflate(getActivity(), R.layout.fragment_search_layout, null, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        presenter.detach();
        presenter = null;

        ButterKnife.reset(this);

        rootView = null;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, final int position,
            long id) {
        presenter.onItemClick(position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChoiceModeActive()) {
                exitChoiceMode();
                return true;
            }
        }
        return false;
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void onFragmentShown() {
        // The keyboard opens only when the search_open_keyboard preference is on; it is off by
        // default.
        if (m_SearchEditText != null && PreferenceUtil.getBoolean(getActivity(), "search_open_keyboard", false)) {
            m_SearchEditText.requestFocus();
            showKeyboard();
        } else {
            if (m_SearchEditText != null) {
                m_SearchEditText.clearFocus();
            }
        }
    }

    @Override
    public void onFragmentHidden() {
        if (m_SearchEditText != null) {
            hideKeyboard();
            m_SearchEditText.clearFocus();
        }
    }

    @Override
    public void onLoaderReady(LoaderCallback loaderCallback) {
        // This fragment has no deferred load, so it reports done at once.
        loaderCallback.onFragmentDone(this);
    }

    @Override
    public void setMenu(Menu menu) {

    }

    public boolean isChoiceModeActive() {
        return choiceModeListener.isActive();
    }

    public void exitChoiceMode() {
        choiceModeListener.finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return (!scrolling && !isChoiceModeActive());
    }

    @Override
    public String getTitle() {
        return PreferenceUtil.getString(getActivity(),
                "ui_quicknav_name_9", getString(R.string.search));
    }

    private void showKeyboard() {
        try {
            // Any exception while getting or using the input method service is logged and then
            // ignored.
            InputMethodManager keyboard = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(m_SearchEditText, 0);
        } catch (Exception e) {
            Logger.logException("SearchFragment", e);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // args always comes from search, which sets both keys.
        String searchString = args.getString("search_string");
        boolean live = args.getBoolean("live");
        return new SearchLoader(getActivity().getApplicationContext(),
                searchString, live);
    }

    public void populateResults(Loader<?> loader, CursorCache data) {
        presenter.setResults(data);
        // Focus goes back to the search field once the presenter holds the results.
        m_SearchEditText.requestFocus();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        populateResults(loader, (CursorCache) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public EditText getSearchEditText() {
        return m_SearchEditText;
    }

    protected void onClickSearch() {
        hideKeyboard();
        // A button search runs with live set to false.
        search(m_SearchEditText.getText().toString(), false);
    }

    protected void onClickClear() {
        m_SearchEditText.setText("");
        m_SearchEditText.clearFocus();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolling = (scrollState != SCROLL_STATE_IDLE);
    }

}
