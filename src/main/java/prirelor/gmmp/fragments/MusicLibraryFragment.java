/*
 * Drives a staged library browser inside one ListView. Clicks are handed to LibraryPresenter
 * together with the current stage, and Back steps down one stage at a time. Each stage has its own
 * loader, keyed by getLibraryType() plus stage, and its LibraryLoaderInfo, adapter and scroll
 * position sit in parallel arrays reached through toArrayIndex. Loader results pass through
 * deliverLoadResult to the presenter. clickStage is the shared cursor that menus, titles, Back
 * handling and state saving all read, and headerStack holds one header per stage above the root.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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

import de.greenrobot.event.EventBus;
import prirelor.gmmp.adapters.MultiCursorAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.query.TrackQuery;
import prirelor.gmmp.events.BundleEvent;
import prirelor.gmmp.input.ActionModeCallback;
import prirelor.gmmp.loaders.GMFragmentLoader;
import prirelor.gmmp.loaders.LibraryLoaderInfo;
import prirelor.gmmp.loaders.LibraryLoaderResult;
import prirelor.gmmp.loaders.LoaderCallback;
import prirelor.gmmp.loaders.MusicLibraryLoader;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.ui.presenter.LibraryPresenter;
import prirelor.gmmp.ui.touch.ListScrollTracker;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.views.ListPreferenceDialog;
import prirelor.gmmp.views.ListScrollState;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Abstract list fragment that browses the library in stages. It starts at getRootStage() and goes
 * up to stage 3, one list per stage. Per-stage arrays have 4 - rootStage slots, indexed by stage -
 * rootStage. Loader ids are getLibraryType() + stage.
 */
public abstract class MusicLibraryFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<LibraryLoaderResult>,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ActivityHost {
    /**
     * Tag given to every Logger call in this class.
     */
    private static final String __CLASSNAME__ = "MusicLibraryFragment";
    /**
     * True while the list is not idle; onTouchEvent refuses touches then.
     */
    boolean scrolling;
    /**
     * A raw Stack of Strings. It is created in onActivityCreated, so pushHeader, hasHeader and the
     * Back handling need that to have run.
     */
    protected Stack headerStack;
    /**
     * Non-null only between onCreateView and onDestroyView. onSaveInstanceState uses it to decide
     * whether the list position can be read right now.
     */
    protected View rootView;
    /**
     * The lowest stage this fragment shows, fixed in onCreate. It sizes every per-stage array.
     */
    protected int rootStage;
    /**
     * When true, the next restoreState returns at once without reading the bundle.
     * onActivityCreated and onSaveInstanceState set it back to false.
     */
    protected boolean skipRestore;
    /**
     * The stage currently shown, or -1 before any stage has been chosen.
     */
    protected int clickStage;
    /**
     * Set by onLoaderReady and notified by deliverLoadResult after the next result is handed to
     * the presenter.
     */
    private LoaderCallback pendingListener;
    private ListScrollTracker scrollListener;
    /**
     * Parallel per-stage arrays, all indexed through toArrayIndex and all dropped in onDestroy.
     */
    protected MultiCursorAdapter[] adapters;
    private ListScrollState[] listViewStates;
    private LibraryLoaderInfo[] loaderInfos;
    /**
     * The bundle from onCreate. It is merged into loader arguments by applySavedState until
     * restoreState sets it to null.
     */
    private Bundle savedState;
    protected LibraryPresenter presenter;
    /**
     * preferenceListener is registered in onActivityCreated and unregistered in onDestroyView.
     * Both listeners are set to null in onDestroy.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new LibraryPreferenceListener(this);
    private ActionModeCallback multiChoiceListener = new LibraryActionModeCallback(this);

    @Override
    public void onLoadFinished(Loader<LibraryLoaderResult> loader,
            LibraryLoaderResult result) {
        // Routed through deliverLoadResult so that the isAdded guard and the exception logging
        // apply to every result.
        deliverLoadResult(loader, result);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.scrolling = false;
        this.clickStage = -1;
        // Read only once. The value must stay between 0 and 3: 4 gives zero-length arrays, and
        // anything above 4 makes the array allocations below throw.
        this.rootStage = this.getRootStage();

        if (this.listViewStates == null) {
            // One slot per stage from rootStage to 3; for example rootStage 1 gives 3 slots, for
            // stages 1, 2 and 3. Scroll states are only allocated when absent, so ones already
            // held by this instance survive a second onCreate.
            this.listViewStates = new ListScrollState[4 - this.rootStage];
        }

        // Adapters and loader infos are always reallocated on create, unlike scroll states.
        this.adapters = new MultiCursorAdapter[4 - this.rootStage];
        this.loaderInfos = new LibraryLoaderInfo[4 - this.rootStage];
        // Kept so applySavedState can merge it into loader arguments until restoreState clears it.
        this.savedState = savedInstanceState;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter must exist before restoreState or the queued load runs, because both call
        // into it.
        this.presenter = new LibraryPresenter(this, this.rootStage);

        final ListView view = this.getListView();
        view.setFastScrollEnabled(true);
        view.setOnItemClickListener(this);
        view.setOnScrollListener(this);
        // Modal multiple choice, so a long press starts the action mode that multiChoiceListener
        // handles.
        view.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        view.setMultiChoiceModeListener(this.multiChoiceListener);

        // A fresh stack each time; restoreState then pushes the saved headers onto it.
        this.headerStack = new Stack();
        this.skipRestore = false;

        PreferenceUtil.registerListener(
                this.getActivity(), this.preferenceListener);

        // With no saved state and no stage chosen yet (-1), the first load is queued with
        // GMFragmentLoader instead of starting a loader here.
        if (savedInstanceState != null) {
            this.restoreState(savedInstanceState);
        } else if (this.clickStage == -1) {
            GMFragmentLoader.getInstance().enqueue(this);
        }

    }

    @Override
    public void handleIntent(final Intent intent) {
        final String action = intent.getAction();

        // getAction() must not be null. A reset only has work to do when a stage deeper than the
        // root is open.
        if (action.equals("prirelor.gmmp.action.reset")) {
            if (this.clickStage > this.rootStage) {
                this.reset();
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // A sticky registration delivers any pending sticky BundleEvent to onEventMainThread
        // straight away, so a navigation posted while paused is handled on resume.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug(__CLASSNAME__, "Saving instance state");
        // Cleared so that a restore following this save is not skipped.
        this.skipRestore = false;
        if (this.listViewStates != null) {
            if (this.clickStage < this.rootStage && this.clickStage > 3) {
                Logger.error(__CLASSNAME__,
                        "Invalid click stage: " + this.clickStage);
                return;
            }

            // The list position can only be read while the view exists. Otherwise the state saved
            // in onDestroyView is used.
            if (this.rootView != null) {
                this.saveScrollState(this.clickStage);
            }
            // Keys are suffixed with the array index i, not the stage; restoreState reads the same
            // keys. Header i comes from headerStack element i - 1 because slot 0, the root, has no
            // header.
            outState.putInt("listviewstate_stage_count",
                    this.listViewStates.length);
            outState.putInt("listviewstate_click_stage", this.clickStage);
            for (int i = 0; i < this.listViewStates.length; ++i) {
                final ListScrollState listState = this.listViewStates[i];
                if (listState != null) {
                    // Only non-null states are written. On restore, the getInt default of 0 makes
                    // a missing slot read as empty.
                    outState.putInt("listviewstate_index" + i,
                            listState.getPosition());
                    outState.putInt("listviewstate_top" + i,
                            listState.getOffset());
                }

                // The i != 0 check keeps elementAt away from index -1. The size check skips slots
                // deeper than the headers that were pushed.
                if (this.headerStack != null && i != 0
                        && i - 1 < this.headerStack.size()) {
                    outState.putString("listviewstate_header" + i,
                            (String) this.headerStack.elementAt(i - 1));
                }
                final LibraryLoaderInfo info = this.loaderInfos[i];
                if (info != null) {
                    // Written as a Parcelable so that the stage's loader can be rebuilt from the
                    // same query after recreation.
                    outState.putParcelable("state_loaderinfo" + i, info);
                }
            }
            // Key names and presenter getters are paired exactly as restoreState pairs them back;
            // change both sides together.
            if (this.presenter != null) {
                outState.putLong("listviewstate_artist_selection_id",
                        this.presenter.getAlbumId());
                outState.putLong("listviewstate_genre_selection_id",
                        this.presenter.getGenreId());
                outState.putLong("listviewstate_album_selection_id",
                        this.presenter.getSongId());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerSticky in onResume; sticky events posted while paused stay on the bus
        // until then.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Adapters are released before the arrays are dropped.
        if (this.adapters != null) {
            for (final MultiCursorAdapter mAdapter : this.adapters) {
                if (mAdapter != null) {
                    mAdapter.release();
                }
            }
        }
        this.adapters = null;
        this.headerStack = null;
        this.listViewStates = null;
        this.preferenceListener = null;
        this.multiChoiceListener = null;
        this.loaderInfos = null;
    }

    @Override
    public void setMenu(final Menu menu) {

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Stage 1 gets its own menu with the album-artist toggle. The item title names the mode it
        // switches to: while album artists are shown (default true) it offers plain artists.
        if (this.clickStage == 1) {
            ThemeHelper.inflateMenu(menu, inflater,
                    R.menu.menu_library_artist);
            final MenuItem item = menu.findItem(R.id.menu_album_artist);
            if (item != null) {
                if (PreferenceUtil.getBoolean(this.getActivity(),
                        "lib_artist_show_album_artists", true)) {
                    item.setTitle(R.string.show_artists);
                } else {
                    item.setTitle(R.string.show_album_artists);
                }
            }
        } else {
            ThemeHelper.inflateMenu(menu, inflater, R.menu.menu_library);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Stays null for any stage outside 0 to 3, including -1. No dialog is shown then, but the
        // sort item is still reported as handled.
        ListPreferenceDialog dialog = null;
        switch (item.getItemId()) {
        case R.id.menu_album_artist:
            this.toggleAlbumArtists();
            return true;

        case R.id.menu_lib_sort:
            // The sort preference key and its default depend on the stage and on whether a real
            // header is on the stack. At stage 3 as the root with no header, the all-songs sort
            // (default "6") is used. Under a header, the genre or artist all-songs sort is used
            // (default "12"). Otherwise the plain song sort is used.
            switch (this.clickStage) {
            case 3:
                if (this.clickStage == this.rootStage && !this.hasHeader()) {
                    dialog = new ListPreferenceDialog(this.getActivity(), "lib_song_all_sort2", "6",
                            R.string.pref_lib_song_sort_dialogtitle,
                            R.array.pref_lib_song_sort_all_entries, R.array.pref_lib_song_sort_all_values);
                } else if (this.hasHeader()) {
                    String prefKey;
                    // rootStage 0 means the path started at genres, so the genre all-songs key
                    // applies. Any other root uses the artist one.
                    if (this.rootStage == 0) {
                        prefKey = "lib_genre_all_sort2";
                    } else {
                        prefKey = "lib_artist_all_sort2";
                    }
                    dialog = new ListPreferenceDialog(this.getActivity(), prefKey, "12",
                            R.string.pref_lib_song_sort_dialogtitle,
                                    R.array.pref_lib_song_sort_all_entries, R.array.pref_lib_song_sort_all_values);
                } else {
                    dialog = new ListPreferenceDialog(this.getActivity(), "lib_song_sort2", "0",
                            R.string.pref_lib_song_sort_dialogtitle,
                                    R.array.pref_lib_song_sort_entries, R.array.pref_lib_song_sort_values);
                }
                break;
            case 2:
                // At stage 2, a fragment rooted at albums, or one with a real header on the stack,
                // uses the all-albums sort. Otherwise the plain album sort applies.
                if (this.clickStage == this.rootStage || this.hasHeader()) {
                    dialog = new ListPreferenceDialog(this.getActivity(), "lib_album_all_sort2", "0",
                            R.string.pref_lib_album_sort_dialogtitle,
                            R.array.pref_lib_all_album_sort_entries, R.array.pref_lib_all_album_sort_values);
                } else {
                    dialog = new ListPreferenceDialog(this.getActivity(), "lib_album_sort2", "0",
                            R.string.pref_lib_album_sort_dialogtitle,
                            R.array.pref_lib_album_sort_entries, R.array.pref_lib_album_sort_values);
                }
                break;
            case 1:
                dialog = new ListPreferenceDialog(this.getActivity(), "lib_artist_sort2", "0",
                        R.string.pref_lib_artist_sort_dialogtitle,
                        R.array.pref_lib_artist_sort_entries, R.array.pref_lib_artist_sort_values);
                break;
            case 0:
                dialog = new ListPreferenceDialog(this.getActivity(), "lib_genre_sort2", "0",
                        R.string.pref_lib_genre_sort_dialogtitle,
                        R.array.pref_lib_genre_sort_entries, R.array.pref_lib_genre_sort_values);
                break;
            }

            if (dialog != null) {
                dialog.show();
            }
            return true;

        default:
            break;
        }
        // Items this fragment does not recognise return false so that other handlers can take
        // them.
        return false;
    }

    /**
     * Flips the stored flag, treating unset as true; LibraryPreferenceListener reacts to the
     * change.
     */
    private void toggleAlbumArtists() {
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this.getActivity());
        PreferenceUtil.putBoolean(
                preferences,
                "lib_artist_show_album_artists",
                !preferences
                        .getBoolean(
                                "lib_artist_show_album_artists",
                                true));
    }

    /**
     * An empty string on top of the stack is a placeholder and does not count as a header.
     */
    private boolean hasHeader() {
        return this.headerStack.size() != 0
                && !"".equals(this.headerStack.peek());
    }



    /**
     * Out-of-range stages map to slot 0 through toArrayIndex.
     */
    public void saveScrollState(final int stage) {

        // Snapshots the list's current position. The view must exist, because
        // ListFragment.getListView throws before the content view is created.
        this.listViewStates[this.toArrayIndex(stage)] = new ListScrollState(
                this.getListView());
    }

    /**
     * Clears savedState first so applySavedState stops merging it. skipRestore suppresses exactly
     * one restore. Any exception is logged and leaves whatever was restored so far.
     */
    protected void restoreState(final Bundle savedInstanceState) {
        this.savedState = null;
        Logger.debug(__CLASSNAME__, "Restoring instance state");

        if (this.skipRestore) {
            this.skipRestore = false;
            return;
        }
        try {
            // Set directly, without menu invalidation, before the saved stage replaces it.
            this.clickStage = this.rootStage;

            final int stageCount = savedInstanceState.getInt(
                    "listviewstate_stage_count", 0);

            // setClickStage invalidates the options menu, so the activity must be attached here; a
            // saved -1 skips that call.
            this.setClickStage(savedInstanceState.getInt(
                    "listviewstate_click_stage", 0));

            if (stageCount > 0) {
                // The loop runs over listViewStates.length, which after onCreate is 4 - rootStage,
                // not stageCount.
                if (this.listViewStates == null) {
                    this.listViewStates = new ListScrollState[stageCount];
                }

                for (int i = 0; i < this.listViewStates.length; ++i) {
                    final int index = savedInstanceState.getInt(
                            "listviewstate_index" + i, 0);
                    final int top = savedInstanceState.getInt("listviewstate_top"
                            + i, 0);
                    if (i != 0) {
                        final String header = savedInstanceState
                                .getString("listviewstate_header" + i);
                        if (header != null) {
                            // Headers are pushed in slot order 1, 2, 3, which rebuilds the stack
                            // bottom-up in the order it was saved.
                            this.headerStack.push(header);
                        }
                    }

                    // An entry is restored only when both index and top are non-zero; any other
                    // entry stays null.
                    if (index != 0 && top != 0) {
                        this.listViewStates[i] = new ListScrollState(index, top);
                    }

                    final LibraryLoaderInfo info = savedInstanceState
                            .getParcelable("state_loaderinfo" + i);
                    if (info != null) {
                        // The restored infos let the startLoader call below rebuild the open stage
                        // with its saved query.
                        this.loaderInfos[i] = info;
                    }
                }
                // -1 means no stage was open when the state was saved, so loading is queued as on
                // a first start.
                if (this.clickStage == -1) {
                    GMFragmentLoader.getInstance().enqueue(this);
                    return;
                }
                // Only the open stage's loader starts here. Lower stages load again when Back
                // reaches them through startLoader.
                this.startLoader(this.clickStage);
                this.presenter.setAlbumId(savedInstanceState.getLong(
                        "listviewstate_artist_selection_id", -1));
                this.presenter.setGenreId(savedInstanceState.getLong(
                        "listviewstate_genre_selection_id", -1));
                this.presenter.setSongId(savedInstanceState.getLong(
                        "listviewstate_album_selection_id", -1));
            }
        } catch (final Exception e) {
            Logger.exception(__CLASSNAME__, e);
        }
    }

    /**
     * Loader id is type plus stage; for example type 2000 at stage 2 gives 2002. If no info is
     * recorded for the stage, a fresh loader is built from the presenter's current ids.
     */
    protected void startLoader(final int stage) {
        final LibraryLoaderInfo info = this.getLoaderInfo(stage);
        if (info != null) {
            final Bundle arguments = new Bundle();
            arguments.putParcelable("loader_library_info", info);
            final LoaderManager loaderManager = this
                    .getLoaderManager();
            // initLoader keeps an existing loader with this id and redelivers its last result,
            // ignoring these arguments.
            loaderManager.initLoader(this.getLibraryType() + stage, arguments, this);
        } else {
            Logger.error(__CLASSNAME__, "Loader info is null for stage: "
                    + stage);
            // The fallback passes stage as both category and transformCategory, with an empty
            // filter, and records the new info through createLoader.
            this.createLoader(-1, stage, this.isShowingAlbumArtists(), stage,
                    this.presenter.getGenreId(), this.presenter.getAlbumId(),
                    "");
        }

    }

    protected LibraryLoaderInfo getLoaderInfo(final int stage) {
        // A stage outside rootStage to rootStage + 3 reads slot 0, which is the root's info.
        return this.loaderInfos[this.toArrayIndex(stage)];
    }

    /**
     * initLoader reuses an existing loader with the same id and ignores the new arguments.
     * loaderInfos is overwritten either way.
     */
    public void createLoader(final long id, final int category,
            final boolean showAlbumArtists, final int transformCategory,
            final long genreId, final long albumId, final String filter) {
        final LibraryLoaderInfo info = new LibraryLoaderInfo(id, category,
                showAlbumArtists, transformCategory, genreId, albumId, filter);
        final Bundle arguments = new Bundle();
        arguments.putParcelable("loader_library_info", info);

        this.getLoaderManager().initLoader(
                this.getLibraryType() + category, arguments, this);
        // Recorded after initLoader, so getLoaderInfo reflects the latest request even when an
        // existing loader was kept.
        this.loaderInfos[this.toArrayIndex(category)] = info;
    }

    public boolean isShowingAlbumArtists() {
        // Defaults to true, so an unset preference shows album artists.
        return PreferenceUtil.getBoolean(this.getActivity(),
                "lib_artist_show_album_artists", true);
    }

    /**
     * The base for loader ids. Subclass bases must be far enough apart that base plus stages 0 to
     * 3 never collide; for example, 2000 gives ids 2000 to 2003.
     */
    protected abstract int getLibraryType();

    /**
     * The first stage this fragment shows. It is read once in onCreate and must be between 0 and
     * 3.
     */
    protected abstract int getRootStage();

    /**
     * Clamps to 0..3 by mapping anything outside to slot 0. For example, with rootStage 1, stage
     * -1 gives -2 and becomes 0, while stage 3 gives 2.
     */
    protected int toArrayIndex(final int stage) {
        final int index = stage - this.rootStage;

        if (index < 0 || index > 3) {
            return 0;
        }
        return index;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        this.rootView = ThemeHelper.inflate(this.getActivity(),
                R.layout.fragment_library, null, false);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // Must run before super.onDestroyView(), because ListScrollState reads from getListView(),
        // which needs the view still present.
        this.saveScrollState(this.clickStage);
        super.onDestroyView();
        // The presenter is gone after this; callbacks that reach it afterwards would fail. The
        // listener removed here was registered in onActivityCreated.
        this.presenter.detach();
        this.presenter = null;
        this.rootView = null;

        PreferenceUtil.unregisterListener(this.getActivity(),
                this.preferenceListener);
    }

    @Override
    public void onItemClick(final AdapterView<?> arg0, final View arg1,
            final int pos, final long id) {
        // The presenter receives the stage in which the click happened, along with the position
        // and row id.
        this.presenter
                .onItemClick(this.clickStage, arg0, pos, id);

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back first closes multi-choice. Otherwise it tears down the current stage's adapter,
        // loader, scroll state and header, then steps back one stage. At most one never-loaded
        // stage is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.isMultiChoiceActive()) {
                this.finishMultiChoice();
                return true;
            } else if (this.clickStage > this.rootStage) {
                // Snapshots the stage being left before clickStage is decremented further down.
                final int clearStage = this.clickStage;

                this.releaseAdapter(clearStage);
                this.setListAdapter(null);
                // With the loader destroyed, coming back up to this stage later creates it anew.
                this.destroyLoader(this.clickStage);
                this.clearScrollState(this.clickStage);

                if (this.headerStack.size() > 0) {
                    // There is at most one header per stage above the root, so Back pops one.
                    this.headerStack.pop();
                }

                this.clickStage--;

                // Skip a stage that was never loaded
                if (this.getLoaderInfo(this.clickStage) == null
                        && this.clickStage > this.rootStage) {
                    this.clickStage--;
                }

                // Assigns the same value again, only so that the options menu is rebuilt for the
                // new stage.
                this.setClickStage(this.clickStage);
                this.presenter.showHeader(Long.valueOf(-1L), this.clickStage);
                // startLoader reuses the recorded info, so the list returns with the query it had
                // before.
                this.startLoader(this.clickStage);

                // Fall-through is the rule. Returning to stage 0 clears the genre, album and song
                // ids. Stage 1 clears the album and song ids, stage 2 only the song id, and stage
                // 3 clears nothing.
                switch (this.clickStage) {
                case 0:
                    this.presenter.setGenreId(-1);
                case 1:
                    this.presenter.setAlbumId(-1);
                case 2:
                    this.presenter.setSongId(-1);
                }

                Logger.debug(__CLASSNAME__, "onKeyDown() handled");
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLoaderReady(final LoaderCallback listener) {
        // Notified once, after the next delivered result.
        this.pendingListener = listener;
        // reloadRoot moves to the root stage and creates its loader. The result of that load,
        // through deliverLoadResult, is what notifies the listener.
        this.reloadRoot();
    }

    public boolean isMultiChoiceActive() {
        // multiChoiceListener is null after onDestroy, so this and finishMultiChoice must be
        // called earlier than that.
        return this.multiChoiceListener.isActive();
    }

    public void finishMultiChoice() {
        this.multiChoiceListener.finish();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Touches are accepted only while the list is idle and no multi-choice mode is active.
        return !this.scrolling && !this.multiChoiceListener.isActive();
    }

    /**
     * The root loader is built with the presenter's current genre and album ids.
     */
    protected void reloadRoot() {
        // Moving to the root also rebuilds the options menu through setClickStage.
        this.setClickStage(this.rootStage);
        this.createLoader(-1, this.rootStage, this.isShowingAlbumArtists(),
                this.rootStage, this.presenter.getGenreId(), this.presenter.getAlbumId(),
                "");
    }

    protected void releaseAdapter(final int stage) {
        // For an out-of-range stage, the slot is 0, so the root's adapter is the one released.
        final int index = this.toArrayIndex(stage);
        if (this.adapters[index] != null) {
            this.adapters[index].release();
        }
        this.adapters[index] = null;
    }

    protected void destroyLoader(final int stage) {
        // Uses the same id scheme as startLoader and createLoader, so it reaches the loader made
        // for that stage.
        this.getLoaderManager().destroyLoader(this.getLibraryType() + stage);
    }

    private void clearScrollState(final int stage) {
        // Like the other slot helpers, an out-of-range stage clears slot 0.
        this.listViewStates[this.toArrayIndex(stage)] = null;
    }

    /**
     * Returns true when there is nothing to merge. Otherwise it copies the saved bundle into
     * arguments and returns false.
     */
    protected boolean applySavedState(final Bundle arguments) {
        if (this.savedState == null) {
            return true;
        }

        // putAll copies every key, so saved keys overwrite any argument with the same name.
        arguments.putAll(this.savedState);
        return false;
    }

    @Override
    public Loader<LibraryLoaderResult> onCreateLoader(final int loaderId,
            final Bundle arguments) {
        // Every caller packs the info under this key. A bundle without it gives the loader a null
        // info.
        final LibraryLoaderInfo info = (LibraryLoaderInfo) arguments
                .getParcelable("loader_library_info");

        // The application context keeps the loader from holding on to the activity across
        // recreation.
        return new MusicLibraryLoader(this.getActivity().getApplicationContext(), info);
    }

    public void deliverLoadResult(
            final Loader<LibraryLoaderResult> loader, final LibraryLoaderResult data) {
        try {
            // Results arriving while detached are dropped; pendingListener then stays set for a
            // later result.
            if (!this.isAdded()) {
                return;
            }

            this.presenter.onLoadFinished(loader, data);

            // Cleared only after a successful presenter call. If onLoadFinished throws, the
            // listener waits for the next result.
            if (this.pendingListener != null) {
                this.pendingListener.onFragmentDone(this);
                this.pendingListener = null;
            }

        } catch (final Exception e) {
            Logger.exception(__CLASSNAME__, e);
        }
    }

    @Override
    public void onLoaderReset(final Loader<LibraryLoaderResult> loader) {
        // onCreateLoader only creates MusicLibraryLoader, so the cast holds. The visible stage
        // loses its list adapter. Other stages keep their adapter with a null cursor, ready for
        // back navigation.
        final LibraryLoaderInfo info = ((MusicLibraryLoader) loader)
                .getInfo();
        if (info.getCategory() == this.getClickStage()) {
            this.setListAdapter(null);
        } else {
            final MultiCursorAdapter mAdapter = this.getAdapter(info
                    .getCategory());
            if (mAdapter != null) {
                mAdapter.swapCursor((Cursor) null);
            }
        }
    }

    @Override
    public void onFragmentShown() {

    }

    @Override
    public void onFragmentHidden() {

    }

    public int getClickStage() {

        return this.clickStage;
    }

    public void setClickStage(final int stage) {
        this.clickStage = stage;
        // -1 means no stage, so the menu is not rebuilt. Any other value needs an attached
        // activity.
        if (stage != -1) {
            this.getActivity().invalidateOptionsMenu();
        }
    }

    public MultiCursorAdapter getAdapter(final int stage) {
        return this.adapters[this.toArrayIndex(stage)];

    }

    public void setFilter(final String filter) {
        // Applies the filter to the current stage's loader and replaces its recorded info.
        this.createLoader(-1, this.clickStage, this.isShowingAlbumArtists(),
                this.rootStage, this.presenter.getGenreId(), this.presenter.getAlbumId(),
                filter);
    }

    /**
     * A null adapter is ignored, so this never clears a slot; releaseAdapter does that.
     */
    public void setAdapter(final int state, final MultiCursorAdapter adapter) {
        if (adapter != null) {
            this.adapters[this.toArrayIndex(state)] = adapter;
        }
    }

    /**
     * Produces "Albums: 12", or "Rock - Artists: 12" when a filter name applies. Filter names are
     * only looked up away from the root. If a lookup throws, it is logged and the unfiltered form
     * is used. A stage outside 0..3 leaves title null.
     */
    public String getTitle(final int stage, final int count) {
        String title = null;
        switch (stage) {
        case 3:
            title = this.getString(R.string.songs);
            break;
        case 2:
            title = this.getString(R.string.albums);
            break;
        case 1:
            if (this.isShowingAlbumArtists()) {
                title = this.getString(R.string.albumartists);
            } else {
                title = this.getString(R.string.artists);
            }
            break;
        case 0:
            title = this.getString(R.string.genres);
            break;
        }

        String filter = null;
        if (stage != this.rootStage) {
            final LibraryDatabase database = DataManager
                    .getInstance().getDatabase();

            // Only stages 1 and 2 have a filter name; every other stage stays unfiltered.
            try {
                switch (stage) {
                case 1:
                    // Stage 1 is labelled with the genre name for the presenter's genre id.
                    if (this.presenter.getGenreId() != -1) {
                        filter = database.queryString(this.getActivity()
                                .getApplicationContext(), "genres", "genre",
                                "genre_id", this.presenter.getGenreId());
                    }
                    break;
                case 2:
                    // Stage 2 is labelled by looking up getAlbumId() as an artist_id in the
                    // artists table.
                    if (this.presenter.getAlbumId() != -1) {
                        filter = database.queryString(this.getActivity()
                                .getApplicationContext(), "artists", "artist",
                                "artist_id", this.presenter.getAlbumId());
                    }
                    break;
                }
            } catch (final Exception e) {
                Logger.exception(__CLASSNAME__, e);
            }
        }

        if (filter == null) {
            // With a null title, from a stage outside 0 to 3, String.format prints "null", giving
            // "null: 12".
            return String.format("%s: %d", title, count);
        }

        return String.format("%s - %s: %d", filter, title, count);

    }

    /**
     * At the root this does a full reset. Deeper, it only restarts the current stage's loader and
     * keeps the stack.
     */
    public void refresh() {
        try {
            if (this.clickStage == this.rootStage) {
                this.reset();
            } else {
                this.restartLoader(this.clickStage);
            }

        } catch (final Exception e) {
            Logger.exception(__CLASSNAME__, e);
        }

    }

    protected void reset() {
        // Passes false so that the root loader is recreated after everything is cleared.
        this.clearStages(false);
    }

    /**
     * Needs a live loader for this stage, whose info is reused. A missing one throws, which
     * refresh catches.
     */
    protected void restartLoader(final int stage) {
        // Dropped first, so restoreScrollState finds nothing for this stage after the reload.
        this.clearScrollState(stage);
        this.presenter.showHeader(Long.valueOf(-1L), stage);
        final LibraryLoaderInfo info = ((MusicLibraryLoader) this.getLoaderManager()
                .getLoader(this.getLibraryType() + stage)).getInfo();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("loader_library_info", info);
        // Unlike initLoader, restartLoader discards the current loader and builds a new one from
        // these arguments.
        this.getLoaderManager().restartLoader(this.getLibraryType() + stage, arguments,
                this);
    }

    /**
     * Destroys the loaders for rootStage through clickStage. It releases adapters and forgets
     * loader infos up to that stage's slot. Scroll states are kept. With skipRoot true nothing is
     * loaded afterwards, so the caller must create a loader.
     */
    protected void clearStages(final boolean skipRoot) {
        this.setListAdapter(null);

        // Loops by stage number because loader ids use stages; the adapter loop below uses slot
        // indexes.
        for (int i = this.rootStage; i <= this.clickStage; ++i) {
            this.destroyLoader(i);
        }

        // Example: rootStage 1 and clickStage 3 give maxIndex 2, so slots 0 to 2 are cleared. With
        // clickStage -1 the stage loop above does not run, and only slot 0 is cleared.
        final int maxIndex = this.toArrayIndex(this.clickStage);
        final MultiCursorAdapter[] mAdapters = this.adapters;

        for (int i = 0; i <= maxIndex; ++i) {
            if (mAdapters[i] != null) {
                mAdapters[i].release();
            }
            mAdapters[i] = null;
            this.loaderInfos[i] = null;
        }
        // The headers go with the stages they belonged to; the presenter's own header record is
        // reset as well.
        this.headerStack.clear();
        this.presenter.resetHeaders();
        this.presenter.showHeader(Long.valueOf(-1L), this.rootStage);

        if (!skipRoot) {
            this.reloadRoot();
        }

    }


    public void restoreScrollState(final int stage) {
        // Read by slot. When a stage has no saved state, or it was cleared, the list is left where
        // it is.
        final ListScrollState scrollState = this.listViewStates[this
                .toArrayIndex(stage)];
        if (scrollState != null) {
            scrollState.restore(this.getListView());
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view,
                                     final int scrollState) {
        // 0 is SCROLL_STATE_IDLE.
        this.scrolling = scrollState != 0;
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {

        if (this.scrollListener != null) {
            this.scrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }
    }


    public void onEventMainThread(final BundleEvent event) {
        boolean show = false;
        final int libraryType = this.getLibraryType();
        // Only the library whose type matches the event code handles it
        switch (event.getCode()) {
        // Event codes 1, 2 and 3 select library types 2000, 3000 and 4000. For a match, the event
        // bundle is copied into an intent and passed to handleIntent.
        case 1:
            show = libraryType == 2000;
            break;
        case 2:
            show = libraryType == 3000;
            break;
        case 3:
            show = libraryType == 4000;
            break;
        }
        if (show) {
            // Removed before handling so that the next registerSticky does not deliver the same
            // event again. Events that do not match stay sticky for the library whose type they
            // select.
            EventBus.getDefault().removeStickyEvent(event);
            final Intent intent = new Intent();
            // handleIntent in this class acts only on the reset action; this intent carries the
            // navigation action and the event's extras.
            intent.setAction("prirelor.gmmp.events.NavigationEvent");
            intent.putExtras(event.getBundle());
            this.handleIntent(intent);
        }
    }

    /**
     * Child tracks come by album artist or by artist, following the current preference.
     */
    public ArrayList getChildItems(final long parentId) {
        if (this.isShowingAlbumArtists()) {
            return DataManager.getInstance()
                    .getDatabase().getSongs(
                            this.getActivity(),
                            TrackQuery.byAlbumArtist(this.getActivity(), parentId));
        } else {
            return DataManager.getInstance()
                    .getDatabase().getSongs(this.getActivity(),
                            TrackQuery.byArtist(this.getActivity(), parentId));
        }
    }

    public void pushHeader(final String query) {
        // No placeholder check is made. An empty string may be pushed, and hasHeader then treats
        // it as no header.
        this.headerStack.push(query);

    }
}
