/*
 * Shows the playback queue as a drag-sortable, multi-select list, with an optional summary bar
 * that shows the current position and the elapsed/total length. onActivityCreated wires the list
 * listeners and enqueues the fragment with GMFragmentLoader. onLoaderReady keeps that callback and
 * calls requestLoad, which restarts loader 1000. The QueueLoader result reaches populateQueue,
 * which builds the adapter, sets the playing row, fills the summary bar and then reports back to
 * the waiting callback. Between onStart and onStop, EventBus events keep the selection, the bar
 * and the contents in step. A drag move goes through setSelection, which updates the service queue
 * and the adapter together.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mobeta.android.dslv.DragSortListView;

import de.greenrobot.event.EventBus;

import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.adapters.QueueAdapter;
import prirelor.gmmp.adapters.library.LibraryAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.MusicServiceListener;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.ModeEvent;
import prirelor.gmmp.events.SharedEvent;
import prirelor.gmmp.events.SongEvent;
import prirelor.gmmp.fragments.callbacks.LibraryHost;
import prirelor.gmmp.input.ActionModeCallback;
import prirelor.gmmp.loaders.GMFragmentLoader;
import prirelor.gmmp.loaders.LoaderCallback;
import prirelor.gmmp.loaders.QueueLoader;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.ui.presenter.QueuePresenter;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StringUtil;

import java.util.ArrayList;

public class QueueFragment extends ListFragment implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		MusicServiceListener, ActivityHost, LibraryHost {

	/**
	 * 0 means idle and 1 means a load started by requestLoad has not yet reached populateQueue.
	 * requestLoad only starts a load from 0.
	 */
	private int	loadState;
	protected MusicServiceConnection musicServiceHolder;

	QueuePresenter presenter;
	QueueAdapter adapter;

	protected View	rootView;
	private LoaderCallback pendingLoader;

	/**
	 * True while the list is not idle. While it is set, touches are refused and track changes
	 * don't smooth-scroll the list.
	 */
	private boolean	scrolling;
	/**
	 * Set by setSelection during a drag move and cleared at the end of the next ModeEvent. This
	 * means the first track change after a move skips the smooth scroll.
	 */
	private boolean	moving = false;

	ViewGroup       m_QueueStatsView;

	TextView        m_QueueStatsTime;

	TextView        m_QueueStatsPos;

	/**
	 * Total queue length in getLength() units, computed in populateQueue. The SongEvent handler
	 * reuses it for the right-hand time.
	 */
	private int totalDuration;

	private DragSortListView.DropListener dropListener = new QueueDragMoveListener(this);

	private DragSortListView.RemoveListener removeListener = new QueueDragRemoveListener(this);

	private DragSortListView.DragScrollProfile dragScrollProfile = new QueueDragSpeedListener(this);

	private ActionModeCallback choiceModeListener = new QueueActionModeCallback(this);

	private View.OnClickListener itemClickListener = new QueueItemClickListener(this);

	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new QueuePrefsChangeListener(this);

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

		// Requires the host activity to be a MainActivity. The connection is kept until onDestroy.
		musicServiceHolder = ((MainActivity) getActivity()).getServiceConnection();
		presenter = new QueuePresenter(this);

		ListView listView = getListView();
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		// Relies on the list in fragment_queue being a DragSortListView; any other list type makes
		// this cast throw.
		DragSortListView dragList = (DragSortListView) listView;
		dragList.setDropListener(dropListener);
		dragList.setRemoveListener(removeListener);
		dragList.setDragScrollProfile(dragScrollProfile);

		dragList.setChoiceMode(DragSortListView.CHOICE_MODE_MULTIPLE_MODAL);
		dragList.setMultiChoiceModeListener(choiceModeListener);

		PreferenceUtil.registerListener(getActivity(), preferenceListener);
		// GMFragmentLoader later calls onLoaderReady, and that call starts the first queue load.
		GMFragmentLoader.getInstance().enqueue(this);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resetting to 0 lets requestLoad start a fresh load after a restart, even if an earlier
		// load never delivered.
		loadState = 0;
		musicServiceHolder.addListener(this);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		musicServiceHolder.removeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		musicServiceHolder = null;
		choiceModeListener = null;
		preferenceListener = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		ThemeHelper.inflateMenu(menu, inflater, R.menu.menu_queue);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return presenter.onPlaylistMenuItem(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = ThemeHelper.inflate(getActivity(), R.layout.fragment_queue, null, false);
		// Runs QueueFragment$$ViewInjector, which fills the three summary-bar fields used by the
		// event handlers and populateQueue.
		ButterKnife.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		ButterKnife.reset(this);

		rootView	= null;
		adapter    	= null;
		PreferenceUtil.unregisterListener(getActivity(), preferenceListener);

        presenter.detach();
		presenter = null;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, final int position,
			long id) {
        presenter.onItemClick(position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only to close an active action mode. Returning false leaves the key to
		// the host.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isChoiceModeActive()) {
				exitChoiceMode();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onFragmentShown() {

	}

	@Override
	public void onFragmentHidden() {

	}

	@Override
	public void onLoaderReady(LoaderCallback loaderCallback) {
		// Kept so that populateQueue can call onFragmentDone once the data has arrived.
		pendingLoader = loaderCallback;
		requestLoad();
	}

	public boolean isChoiceModeActive() {
		return choiceModeListener.isActive();
	}

	public void exitChoiceMode() {
		choiceModeListener.finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return (!scrolling && !choiceModeListener.isActive());
	}

	@Override
	public String getTitle() {
		return PreferenceUtil.getString(getActivity(),
				"ui_quicknav_name_0", getString(R.string.queue));
	}

	/**
	 * Does nothing when the fragment is detached or a load is already in flight. restartLoader
	 * with id 1000 replaces any earlier loader that has the same id.
	 */
	final void requestLoad() {
		if (!(isAdded()))
			return;
		if (loadState == 0)
		{
			loadState = 1;
			getLoaderManager().restartLoader(1000, null, this);
		}
	}

	@Override
	public void onConnected(MusicService musicservice) {
		// A service connection triggers a reload only when no GMFragmentLoader callback is
		// waiting, because while one is waiting onLoaderReady has already asked for the load.
		if (musicServiceHolder != null && pendingLoader == null)
			requestLoad();
	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new QueueLoader(getActivity().getApplicationContext());
	}

	public void onEventMainThread(SongEvent event) {
		if (PreferenceUtil.getBoolean(getActivity(),
				"queue_show_summary_bar", true))
		{
			// The left-hand time is the song's getLength() value, or 0 with no event or song.
			int duration = (event != null && event.getSong() != null) ? event.getSong().getLength() : 0;
			m_QueueStatsView.setVisibility(View.VISIBLE);
			// For example, a song length that formats as 3:10 and a total that formats as 45:00
			// give "3:10 / 45:00".
			String sTime = String.format("%s / %s", StringUtil.formatTime(duration),
					StringUtil.formatTime(totalDuration));
			m_QueueStatsTime.setText(sTime);
		} else
			m_QueueStatsView.setVisibility(View.GONE);
	}

	/**
	 * The mode value is used as the index of the playing row. When it is not below the item count,
	 * nothing changes except clearing moving.
	 */
	public void onEventMainThread(ModeEvent event) {
		int id = event.getMode();
		Logger.info("QueueFragment", "Handling track change");
		ListView listView = getListView();

        if (null != adapter) {
			int numItems = adapter.getCount();

			if (id < numItems) {
				listView.setSelection(id);

				adapter.setPlayingPosition(id);
				listView.invalidateViews();

				if (!scrolling && !moving) {
					listView.smoothScrollToPosition(id);
				}

				if (PreferenceUtil.getBoolean(getActivity(),
						"queue_show_summary_bar", true))
				{
					m_QueueStatsView.setVisibility(View.VISIBLE);
					// Positions are shown 1-based, so index 0 in a queue of 12 items reads "1 /
					// 12".
					String sPosition = String.format("%d / %d", id + 1, numItems);
					m_QueueStatsPos.setText(sPosition);
				} else
					m_QueueStatsView.setVisibility(View.GONE);
			}
		} else {
			Logger.warning("QueueFragment", "Track changed but the playlist is invalid");
		}
		moving = false;
	}

	public void onEventMainThread(SharedEvent event) {
		Logger.debug("QueueFragment", "Handling queue change");

		// The queue changed, so the action mode is closed before its selected positions go stale,
		// and the list is reloaded.
		exitChoiceMode();
		requestLoad();
	}

	public void populateQueue(Loader<?> loader, ArrayList<TrackItem> items) {
		// Cleared first so that later requestLoad calls can run, including when this method
		// returns early.
		loadState = 0;
        if (items != null) {
            Logger.info("QueueFragment", "Populating Queue");
            // Uses the sticky Playlist last posted on the EventBus. When there is none, the method
            // returns before touching the adapter or the pending callback.
            Playlist playlist = EventBus.getDefault().getStickyEvent(Playlist.class);

            if (playlist == null)
            {
                Logger.info("QueueFragment", "queue is null");
                return;
            }

            adapter = new QueueAdapter(getActivity(), R.layout.listitem_queue,
                    items, itemClickListener);
            // Titles are single-line unless the wrap preference is on.
            adapter.setSingleLineTitles(!PreferenceUtil.getBoolean(getActivity(),
                    "playlist_wrap_trackname", false));
            adapter.setShowPicker(PreferenceUtil.getBoolean(getActivity(),
                    "playlist_edit_mode_enabled", false));
            adapter.setShowFolderPath(PreferenceUtil.getBoolean(getActivity(),
                    "playlist_filename_only", false));
            setListAdapter(adapter);
            ListView listView = getListView();
            // Clamps the current mode to the last index. For example, mode 7 with 5 items gives 4,
            // and any mode with 0 items gives -1, which the check further down turns into "0 / 0".
            int pos = Math.min(ModeEvent.currentMode(), items.size() - 1);
            listView.setSelection(pos);

            adapter.setPlayingPosition(pos);
            // The long total is narrowed to int by this cast.
            totalDuration = (int) playlist.getTotalLength();
            // When the playlist reports 0 length but has tracks, the total is the sum of
            // getLength() over a copy of its tracks, skipping nulls.
            if (totalDuration == 0 && playlist.getTrackCount() > 0) {
                // Sums over a copy of the track list, so the loop does not iterate the playlist's
                // own list.
                ArrayList<TrackItem> ti = new ArrayList<TrackItem>(playlist.getTracks());
                int duration = 0;
                for (TrackItem i : ti) {
                    if (i != null)
                        duration += i.getLength();
                }
                totalDuration = duration;
            }

            boolean showStatsBar = PreferenceUtil.getBoolean(getActivity(),
                    "queue_show_summary_bar", true);
            int numItems = items.size();
            String sPosition;
            String sTime;
            if (numItems > 0 && numItems > pos && pos >= 0) {
                sPosition = String.format("%d / %d", pos + 1, numItems);

                TrackItem item = items.get(pos);
                int duration = (item != null) ? item.getLength() : 0;
                sTime = String.format("%s / %s", StringUtil.formatTime(duration),
                        StringUtil.formatTime(totalDuration));
            } else {
                sPosition = "0 / 0";
                sTime = String.format("%s / %s", StringUtil.formatTime(0),
                        StringUtil.formatTime(totalDuration));
            }
            if (showStatsBar) {
                m_QueueStatsView.setVisibility(View.VISIBLE);
                m_QueueStatsPos.setText(sPosition);
                m_QueueStatsTime.setText(sTime);
            } else {
                m_QueueStatsView.setVisibility(View.GONE);
            }
        }
        // Runs whether or not items was null, so the loader queue learns this fragment is done and
        // the callback is cleared.
        if (pendingLoader != null) {
            pendingLoader.onFragmentDone(this);
            pendingLoader = null;
        }
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Assumes the QueueLoader result is an ArrayList of TrackItem; any other type fails when
		// populateQueue uses it.
		populateQueue(loader, (ArrayList<TrackItem>) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Only the list's adapter is cleared; the adapter field keeps its value.
		setListAdapter(null);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		scrolling = (scrollState != SCROLL_STATE_IDLE);

	}

	@Override
	public void handleIntent(Intent intent) {

	}

	@Override
	public Activity getHostActivity() {
		return getActivity();
	}

	@Override
	public void setMenu(Menu menu) {

	}

    /**
     * Move an item in the playlist to another position.
     * Updates the playlist in the service.
     * Updates the playlist adapter.
     * Updates the playing position.
     */
	@Override
	public void setSelection(int from, int to) {
		// Example with the playing row at 3: moving 1 to 5 shifts it to 2, moving 5 to 1 shifts it
		// to 4, and moving 3 itself makes 5 or 1 the playing row.
		try {
			if (from == to || musicServiceHolder == null)
				return;
			MusicService service = musicServiceHolder.getService();
			if (service == null || adapter == null)
				return;

			moving = true;

			// The service queue is changed first, then the adapter mirrors the same
			// remove-and-insert.
			service.moveQueueItem(from, to);
			TrackItem track = adapter.getItem(from);

			adapter.remove(track);
			adapter.insert(track, to);

			int oldPosition = adapter.getPlayingPosition();
			if (from==oldPosition)
				adapter.setPlayingPosition(to);
			else if (from<oldPosition&&to>=oldPosition)
				adapter.setPlayingPosition(oldPosition-1);
			else if (from>oldPosition&&to<=oldPosition)
				adapter.setPlayingPosition(oldPosition+1);
		} catch (Exception ex) {
			// Exceptions are logged and not rethrown, and steps already done stay in place.
			Logger.logException("QueueFragment", ex);
		}
	}

	@Override
	public LibraryAdapter getAdapter() {
		// Null before the first load and after onDestroyView.
		return adapter;
	}

}
