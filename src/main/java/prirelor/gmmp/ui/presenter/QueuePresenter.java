/*
 * Handles menu and click actions on the play queue and turns them into calls on the MusicService
 * from BasePresenter. Most actions fetch the service first and do nothing when it is null (menu
 * handlers then return false). The host fragment is held until detach() clears it, and playNext,
 * toggleEditMode and getDragAdapter use it. Saving goes through a write-permission request whose
 * completion callback, ContentChangeListener, signals a playlist refresh.
 */
package prirelor.gmmp.ui.presenter;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.MenuItem;

import com.mobeta.android.dslv.DragSortListView;

import de.greenrobot.event.EventBus;

import prirelor.gmmp.activities.TagEditorActivity;
import prirelor.gmmp.adapters.library.LibraryAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.ActionHelper;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.AddToPlaylistEvent;
import prirelor.gmmp.events.ModeEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.fragments.NowPlayingFragment;
import prirelor.gmmp.fragments.callbacks.LibraryHost;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StoragePermissions;
import prirelor.gmmp.util.ViewUtil;

import java.util.ArrayList;

public class QueuePresenter extends BasePresenter {
    private LibraryHost fragment;

    public QueuePresenter(LibraryHost fragment) {
        super(fragment.getHostActivity());
        this.fragment = fragment;
    }

    @Override
    public void detach() {
        super.detach();
        this.fragment = null;
    }

    /**
     * Multi-selection menu: returns true only for add-to-playlist and remove. It returns false
     * when the service is missing or the id is unknown.
     */
    public boolean onContextMenuItem(MenuItem item, int[] selectedPositions) {
        MusicService musicService = getMusicService();
        if (musicService == null) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.contextmenu_add_to_playlist:
                addToPlaylist(selectedPositions);
                return true;
            case R.id.contextmenu_queue_remove:
                musicService.removeTracks(selectedPositions);
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads the queue from the sticky Playlist event, not from the service. Positions whose lookup
     * yields null are dropped, so the posted list can be shorter than the selection.
     */
    private void addToPlaylist(int[] selectedPositions) {
        Playlist playlist = EventBus.getDefault().getStickyEvent(Playlist.class);
        ArrayList items = new ArrayList();

        for (int item : selectedPositions) {
            TrackItem queueItem = playlist.getTrack(item);
            if (queueItem != null) {
                items.add(queueItem);
            }
        }

        AddToPlaylistEvent.post(getActivity(), items);
    }

    /**
     * Single-row menu; queueIndex is the row's position in the queue.
     */
    public boolean onQueueItemMenu(MenuItem item, int queueIndex) {
        MusicService musicService = getMusicService();
        if (musicService == null) {
            Logger.logWarning("QueuePresenter", "MusicService not found");
            return false;
        }

        switch (item.getItemId()) {
            case R.id.contextmenu_queue_play:
                playQueueItem(musicService, queueIndex);
                return true;
            case R.id.contextmenu_play_next:
                playNext(queueIndex);
                return true;
            case R.id.contextmenu_queue_remove:
                musicService.removeTrack(queueIndex);
                return true;
            case R.id.contextmenu_tag_editor:
                editTag(musicService, queueIndex);
                return true;
            default:
                return false;
        }

    }

    private void playQueueItem(MusicService musicService, int queueIndex) {
        musicService.playAtPosition(queueIndex);

        // Switching to the now-playing screen after playback starts is optional and off by
        // default.
        if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
            ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
        }

    }

    /**
     * The value from ModeEvent.currentMode() is treated as the current queue position. With
     * current 3: choosing 3 or 4 does nothing; choosing 7 calls setSelection(7, 4); choosing 1
     * calls setSelection(1, 3). Shuffle is stored as 0 before the call.
     */
    private void playNext(int queueIndex) {
        int currentIndex = ModeEvent.currentMode();

        if (currentIndex == queueIndex || currentIndex + 1 == queueIndex)
            return;

        ActionHelper.storeShuffleMode(getActivity(), 0);

        if (queueIndex > currentIndex) {
            fragment.setSelection(queueIndex, currentIndex + 1);
        } else {
            fragment.setSelection(queueIndex, currentIndex);
        }
    }

    /**
     * Opens the tag editor with editor_type 3, passing the track's getPosition() value as item_id.
     * Any failure, including a null track, is only logged.
     */
    private void editTag(MusicService musicService, int queueIndex) {
        try {
            TrackItem queueItem = musicService.getQueue().getTrack(queueIndex);
            Intent editTag = new Intent(getActivity().getApplicationContext(), TagEditorActivity.class);
            editTag.putExtra("editor_type", 3);
            editTag.putExtra("item_id", queueItem.getPosition());
            getActivity().startActivity(editTag);
        } catch (Exception e) {
            Logger.logException("QueuePresenter", e);
        }
    }

    /**
     * Acts only when playlist_play_on_select is on (default true). Tapping the current entry
     * toggles playback; tapping any other entry plays from there.
     */
    public void onItemClick(int queueIndex) {
        MusicService musicService = getMusicService();
        if (musicService == null) {
            return;
        }

        if (PreferenceUtil.getBoolean(getActivity(), "playlist_play_on_select", true)) {
            if (musicService.getQueue().getCurrentIndex() == queueIndex) {
                musicService.togglePlayback();
            } else {
                musicService.playAtPosition(queueIndex);

                if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
                    ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
                }

            }
        }
    }

    public boolean onPlaylistMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_playlist_edit_mode:
                toggleEditMode();
                return true;
            case R.id.menu_playlist_clear:
                clearPlaylist();
                return true;
            case R.id.menu_playlist_randomize:
                randomizePlaylist();
                return true;
            case R.id.menu_playlist_save:
                savePlaylist();
                return true;
            default:
                return false;
        }
    }

    /**
     * When SelectionEvent.currentSelection() is 2, the current track is captured before the queue
     * is cleared and is then played again. Otherwise the service is reloaded first and the queue
     * is cleared.
     */
    public void clearPlaylist() {
        MusicService musicService = getMusicService();
        if (musicService == null) {
            return;
        }
        if (SelectionEvent.currentSelection() == 2) {
            TrackItem currentItem = musicService.getQueue().getCurrentTrack();
            musicService.clearQueue();
            if (currentItem != null) {
                musicService.playTrack(currentItem);
            }
        } else {
            musicService.reload();
            musicService.clearQueue();
        }
    }

    /**
     * Completion of the write-access request calls ContentChangeListener, which notifies the
     * playlist refresh URI.
     */
    private void savePlaylist() {
        StoragePermissions.requestWriteAccess(getActivity(), false, new ContentChangeListener(this));
    }

    /**
     * Flips the picker, stores the new state under playlist_edit_mode_enabled and sets dragging to
     * match. The host must be a ListFragment whose list view is a DragSortListView, or the casts
     * throw.
     */
    private void toggleEditMode() {
        LibraryAdapter adapter = getDragAdapter();
        if (adapter != null) {
            adapter.toggleShowPicker();
            PreferenceUtil.putBoolean(getActivity(), "playlist_edit_mode_enabled", adapter.isShowPicker());
            ((DragSortListView) ((ListFragment) fragment).getListView()).setDragEnabled(adapter.isShowPicker());
        }
    }

    private void randomizePlaylist() {
        MusicService musicService = getMusicService();
        if (musicService != null) {
            musicService.shuffleQueue();
        }
    }

    public LibraryAdapter getDragAdapter() {
        return fragment.getAdapter();
    }
}
