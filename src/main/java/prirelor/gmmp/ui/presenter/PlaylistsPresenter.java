/*
 * Drives the playlists screen. It handles taps, option menus and context menus from
 * PlaylistsFragment and forwards play, play-next and enqueue requests to the MusicService.
 * Depending on what the fragment shows, it reads either a cursor of playlist files or, when one
 * playlist is open, a PlaylistFileAdapter of its tracks. In the menu handlers, a mode of 1 selects
 * the open-playlist actions, and any other value acts on playlist files. Delete, rename and
 * overwrite dialogs hand the user's choice to small listener classes, which call back into the
 * fragment field or overwritePlaylist.
 */
package prirelor.gmmp.ui.presenter;

import android.database.Cursor;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Toast;

import prirelor.gmmp.adapters.PlaylistFileAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.ActionHelper;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.playlist.M3UFile;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.errors.MessageException;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.fragments.NowPlayingFragment;
import prirelor.gmmp.fragments.PlaylistsFragment;
import prirelor.gmmp.theme.ThemedDialog;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StorageUtil;
import prirelor.gmmp.util.StoragePermissions;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.util.ViewUtil;
import prirelor.gmmp.views.ProgressTaskDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class PlaylistsPresenter extends BasePresenter {
    private final String tag = "PlaylistsPresenter";
    /**
     * The listener classes in this package read this field directly, both to reload the list and
     * to get its adapter.
     */
    PlaylistsFragment fragment;

    public PlaylistsPresenter(PlaylistsFragment playlistsFragment) {
        super(playlistsFragment.getActivity());
        fragment = playlistsFragment;
    }

    @Override
    public void detach() {
        // After this the fragment is null. The methods below dereference it without a check, so
        // none of them may run after detach.
        super.detach();
        fragment = null;
    }

    /**
     * Applies the on-select preference to a tapped track of the open playlist: "1" plays the list
     * from that track, "2" plays it next, and "3" enqueues it. Selection state 2 switches to the
     * separate "_playing" key; both keys default to "1".
     */
    public void onSongSelected(int i) {
        String action = null;
        if (SelectionEvent.currentSelection() == 2) {
            action = PreferenceUtil.getString(getActivity(), "lib_song_onselect_playing", "1");
        } else {
            action = PreferenceUtil.getString(getActivity(), "lib_song_onselect", "1");
        }

        switch (action) {
            case "1":
                playItem(i);
                break;

            case "2":
                playNextItem(i);
                break;

            case "3":
                enqueueItem(i);
                break;
            default:
                Logger.warn("PlaylistsPresenter", "Invalid preference for SONG_ONSELECT, doing nothing");
                break;
        }
    }

    /**
     * Hands the whole open playlist, together with the tapped position, to insertList, rather than
     * passing only the single track.
     */
    private void playItem(int songPosition) {
        try {
            MusicService service = getMusicService();
            if (service != null) {
                ArrayList tracks = ((PlaylistFileAdapter) this.fragment.getListAdapter()).getTracks();
                service.insertList(tracks, songPosition);

                if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false) ) {
                    // Before the view moves to now playing, any pending edits are saved without
                    // closing, so the playlist stays open in the fragment.
                    closePlaylist(false, false);
                    ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
                }
            }
        } catch (Exception e) {
            Logger.logException("PlaylistsPresenter", e);
        }
    }

    private void playNextItem(int i) {
        MusicService service = getMusicService();
        if (service != null) {
            service.playNext(((PlaylistFileAdapter) this.fragment.getListAdapter()).getItem(i));
        }
    }

    /**
     * The enqueue choice calls the service's playTrack with just this one item.
     */
    private void enqueueItem(int i) {
        MusicService service = getMusicService();
        if (service != null) {
            service.playTrack(((PlaylistFileAdapter) this.fragment.getListAdapter()).getItem(i));
        }
    }

    /**
     * Saves the open playlist if it has edits or forceSave is set. With close, it also empties the
     * adapter, detaches it and tells the fragment to close the playlist. It does nothing unless
     * the current adapter is a PlaylistFileAdapter. For example, (false, false) saves only when
     * there are edits, while (true, true) is the Save menu action.
     */
    public void closePlaylist(boolean forceSave, boolean close) {
        ListAdapter listAdapter = this.fragment.getListAdapter();
        if (listAdapter != null && (listAdapter instanceof PlaylistFileAdapter)) {
            try {
                PlaylistFileAdapter playlistFileAdapter = (PlaylistFileAdapter) listAdapter;
                if (playlistFileAdapter.isModified() || forceSave) {
                    playlistFileAdapter.saveChanges();
                }
                if (close) {
                    playlistFileAdapter.clearPlaylist();
                    this.fragment.setListAdapter(null);
                    this.fragment.closePlaylist();
                }
            } catch (MessageException e) {
                // A failed save jumps here, so with close the adapter is not cleared and the
                // playlist stays open.
                StorageUtil.reportWriteError(getActivity(), e);
            }
        }
    }

    /**
     * Tapping a playlist file either plays it immediately, when playlists_play_on_select is set,
     * or opens it in the fragment for editing. Nothing happens if the file no longer exists or if
     * no music service is available.
     */
    public void onItemClicked(int i) {
        ListAdapter listAdapter = fragment.getListAdapter();
        MusicService service = getMusicService();
        if (service != null) {
            Cursor cursor = (Cursor) listAdapter.getItem(i);
            String string = cursor.getString(cursor.getColumnIndex("playlist_file_uri"));
            File file = new File(string);
            if (file.exists()) {
                if (PreferenceUtil.getBoolean(getActivity(), "playlists_play_on_select", false)) {
                    playFile(service, file, false);
                } else {
                    fragment.setListAdapter(null);
                    fragment.openPlaylist(file, true);
                }
            }
        }
    }

    /**
     * With shuffle, shuffle mode 1 is set before loadPlaylist, and resetShuffle and shuffleQueue
     * are called after it, so they act on the queue that was just loaded.
     */
    private void playFile(MusicService musicService, File file, boolean shuffle) {
        if (shuffle) {
            musicService.setShuffleMode(1);
        }
        musicService.loadPlaylist(file);
        Toast.makeText(getActivity().getApplicationContext(), String.format(getString(R.string.playing_toast), new Object[]{file.getName()}), Toast.LENGTH_SHORT).show();
        if (shuffle) {
            ActionHelper.resetShuffle(musicService);
            musicService.shuffleQueue();
        }
        if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
            ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
        }
    }

    /**
     * Returns true only for refresh and, in mode 1, for save. The new-playlist and cancel items do
     * their work but return false. Any exception is logged and also yields false.
     */
    public boolean handleMenuItem(MenuItem menuItem, int i) {
        try {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.menu_lib_refresh) {
                fragment.reloadPlaylists();
                return true;
            } else if (itemId == R.id.menu_playlist_new) {
                // Requests write access; RefreshAfterSaveCallback reloads the playlist list once
                // the request completes.
                StoragePermissions.requestWriteAccess(getActivity(), true, new RefreshAfterSaveCallback(this));
            } else if (itemId != R.id.menu_playlist_save) {
                // Cancel discards edits: the adapter is cleared without saving, and the fragment
                // closes the playlist even if no adapter was set.
                if (itemId == R.id.menu_playlist_cancel && i == 1) {
                    PlaylistFileAdapter playlistFileAdapter = (PlaylistFileAdapter) fragment.getListAdapter();
                    if (playlistFileAdapter != null) {
                        playlistFileAdapter.clearPlaylist();
                        fragment.setListAdapter(null);
                    }
                    fragment.closePlaylist();
                }
            } else if (i == 1) {
                // Save forces a write even when there are no edits, then closes the playlist.
                closePlaylist(true, true);
                return true;
            }
        } catch (Exception e) {
            Logger.logException("PlaylistsPresenter", e);
        }
        return false;
    }

    /**
     * Context menu on a playlist file row. It returns false when there is no music service, when
     * the item is not one of the listed ones, or when the file is missing; a missing file is only
     * logged, together with a hint to clean the database.
     */
    public boolean handleContextItem(MenuItem menuItem, int i) {
        MusicService service = getMusicService();

        if (service != null) {
            Cursor cursor = (Cursor) fragment.getListAdapter().getItem(i);
            String string = cursor.getString(cursor.getColumnIndex("playlist_file_uri"));
            Long id = cursor.getLong(cursor.getColumnIndex("_id"));

            File file = new File(string);
            if (file.exists()) {
                switch (menuItem.getItemId()) {
                    case R.id.contextmenu_delete:
                        showDeleteDialog(file, id);
                        return true;
                    case R.id.contextmenu_edit:
                        editPlaylist(file);
                        return true;
                    case R.id.contextmenu_play:
                        playFile(service, file, false);
                        return true;
                    case R.id.contextmenu_play_next:
                        playNextFile(service, file);
                        return true;
                    case R.id.contextmenu_enqueue:
                        enqueueFile(service, file);
                        return true;
                    case R.id.contextmenu_rename:
                        showRenameDialog(file, id);
                        return true;
                    case R.id.contextmenu_save_to:
                        // Save-to overwrites this file with the current play queue, but only after
                        // the extension check and a confirmation dialog.
                        confirmOverwrite(file);
                        return true;
                    case R.id.contextmenu_shuffle:
                        playFile(service, file, true);
                        return true;
                    default:
                        break;
                }
                return false;
            } else {
                Logger.warn(tag, "Playlist not found: " + string + " - Clean database to remove (Scanner -> Menu -> Clean Database");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * In the file-list menus, play next uses playPlaylist and enqueue uses enqueuePlaylist.
     */
    private void playNextFile(MusicService musicService, File file) {
        musicService.playPlaylist(file);
    }

    private void enqueueFile(MusicService musicService, File file) {
        musicService.enqueuePlaylist(file);
    }

    private void confirmOverwrite(File file) {
        // Only names with an m3u extension can be overwritten; any other extension gets an error
        // dialog instead.
        if (StringUtil.hasExtensionIn(file.getName(), new String[]{"m3u"})) {
            showOverwriteDialog(file);
        } else {
            showOverwriteError();
        }
    }

    private void editPlaylist(File file) {
        fragment.openPlaylist(file, true);
    }

    /**
     * Pre-fills the editor with the name minus its extension, showing underscores as spaces:
     * "road_trip.m3u" becomes "road trip". RenameClickListener uses the typed text as it is, so
     * the spaces end up in the new file name.
     */
    private void showRenameDialog(File file, long id) {
        ThemedDialog themedDialog = new ThemedDialog(getActivity());
        EditText editText = new EditText(getActivity());
        editText.setInputType(524288);
        editText.setText(StringUtil.stripExtension(file.getName()).replaceAll("_", " "));
        themedDialog.setTitle(getString(R.string.choose_playlist_name));
        themedDialog.setView(editText);
        themedDialog.setCancelable(true);
        themedDialog.setPositiveButton(R.string.rename, new RenameClickListener(this, editText, file, id));
        themedDialog.setNegativeButton(R.string.cancel, null);
        themedDialog.show();
    }

    private void showDeleteDialog(File file, long id) {
        ThemedDialog themedDialog = new ThemedDialog(getActivity());
        themedDialog.setTitle(getString(R.string.delete_playlist));
        themedDialog.setPositiveButton(R.string.comp_yes, new DeleteClickListener(this, file, id));
        themedDialog.setNegativeButton(R.string.comp_no, null);
        themedDialog.show();
    }

    private void showOverwriteDialog(File file) {
        ThemedDialog themedDialog = new ThemedDialog(getActivity());
        themedDialog.setTitle(getString(R.string.overwrite_playlist));
        themedDialog.setPositiveButton(R.string.comp_yes, new OverwriteClickListener(this, file));
        themedDialog.setNegativeButton(R.string.comp_no, new CancelClickListener(this));
        themedDialog.show();
    }

    private void showOverwriteError() {
        ThemedDialog themedDialog = new ThemedDialog(getActivity());
        themedDialog.setTitle(getString(R.string.error));
        themedDialog.setMessage(getString(R.string.overwrite_playlist_error));
        themedDialog.setPositiveButton(R.string.ok, new OkClickListener(this));
        themedDialog.show();
    }

    /**
     * Writes the service's current queue into the file as an M3U playlist and shows the result in
     * a toast. An empty queue writes nothing and shows the no-tracks error instead.
     * OverwriteClickListener calls this after the user confirms.
     */
    void overwritePlaylist(File file) {
        MusicService service = getMusicService();
        String str = null;
        if (service != null) {
            try {
                ArrayList arrayList = service.getQueue().getTracks();
                if (arrayList.size() > 0) {
                    M3UFile m3UFile = new M3UFile(file);
                    m3UFile.setTracks(arrayList);
                    m3UFile.save(service);
                    m3UFile.clear();
                    str = getString(R.string.playlist_overwritten);
                } else {
                    String errorMessage = getString(R.string.no_tracks_in_playlist_error);
                    Logger.error(tag, errorMessage);
                    str = errorMessage;
                }
                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
            } catch (MessageException e) {
                // A MessageException from the write skips the toast and goes to reportWriteError;
                // a MessageException thrown while reporting is swallowed.
                try {
                    StorageUtil.reportWriteError(getActivity(), e);
                } catch (MessageException ignored) {
                }
            }
        }
    }

    /**
     * Context menu for a single track inside the open playlist. Each listed item returns true, and
     * anything else returns false.
     */
    public boolean handleItemMenuItem(MenuItem menuItem, int i) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.contextmenu_remove) {
            removeItem(i);
            return true;
        } else if (itemId == R.id.contextmenu_show_lyrics) {
            showItemDetails(i);
            return true;
        } else if (itemId == R.id.contextmenu_play) {
            playItem(i);
            return true;
        } else if (itemId == R.id.contextmenu_play_next) {
            playNextItem(i);
            return true;
        } else if (itemId != R.id.contextmenu_enqueue) {
            return false;
        } else {
            enqueueItem(i);
            return true;
        }
    }

    private void showItemDetails(int i) {
        TrackItem trackItem = ((PlaylistFileAdapter) fragment.getListAdapter()).getItem(i);
        // The string form of the track URI is used as a file path. LoadDetailsRunnable then runs
        // behind a loading progress dialog.
        File file = new File(trackItem.getUri().toString());
        LoadDetailsRunnable loadDetailsRunnable = new LoadDetailsRunnable(this, file);
        ProgressTaskDialog progressTaskDialog = new ProgressTaskDialog(getActivity(), loadDetailsRunnable);
        progressTaskDialog.setMessage(getString(R.string.loading));
        progressTaskDialog.startTask();
    }

    /**
     * This only changes the adapter; the playlist file itself is written when closePlaylist calls
     * saveChanges.
     */
    private void removeItem(int i) {
        ((PlaylistFileAdapter) fragment.getListAdapter()).removeTrackAt(i);
    }

    /**
     * Multi-selection menu. In mode 1 it acts on tracks of the open playlist, and delete removes
     * them from that playlist. Otherwise it acts on whole playlist files, and delete asks whether
     * to delete them from storage. It returns false only for items other than delete, play, play
     * next and enqueue.
     */
    public boolean handleSelectionMenu(MenuItem menuItem, int i, int[] iArr) {
        if (i == 1) {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.contextmenu_delete) {
                removeSelection(iArr);
                return true;
            } else if (itemId == R.id.contextmenu_play) {
                playSelection(iArr);
                return true;
            } else if (itemId == R.id.contextmenu_play_next) {
                playNextSelection(iArr);
                return true;
            } else if (itemId != R.id.contextmenu_enqueue) {
                return false;
            } else {
                enqueueSelection(iArr);
                return true;
            }
        } else {
            int itemId2 = menuItem.getItemId();
            if (itemId2 == R.id.contextmenu_delete) {
                showDeleteSelectionDialog(iArr);
                return true;
            } else if (itemId2 == R.id.contextmenu_play) {
                playFiles(iArr);
                return true;
            } else if (itemId2 == R.id.contextmenu_play_next) {
                playNextFiles(iArr);
                return true;
            } else if (itemId2 != R.id.contextmenu_enqueue) {
                return false;
            } else {
                enqueueFiles(iArr);
                return true;
            }
        }
    }

    private void playSelection(int[] iArr) {
        try {
            MusicService service = getMusicService();
            if (service != null) {
                // Play on a track selection calls addToQueue with the chosen tracks, the same call
                // PlayTracksRunnable makes for its play action.
                service.addToQueue(getTracksForIndices(iArr));
                if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
                    closePlaylist(false, false);
                    ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
                }
            }
        } catch (Exception e) {
            Logger.logException(tag, e);
        }
    }

    private void playNextSelection(int[] iArr) {
        MusicService service = getMusicService();
        if (service != null) {
            // Play next on a selection uses enqueueTracks and enqueue uses enqueueList, matching
            // PlayTracksRunnable's "2" and "3".
            service.enqueueTracks(getTracksForIndices(iArr));
        }
    }

    private void enqueueSelection(int[] iArr) {
        MusicService service = getMusicService();
        if (service != null) {
            service.enqueueList(getTracksForIndices(iArr));
        }
    }

    /**
     * Items are looked up first and removed afterwards, because removing by position shifts later
     * rows. With selection [1, 3] in five tracks, removing row 1 first would move the old row 3 to
     * position 2.
     */
    private void removeSelection(int[] iArr) {
        PlaylistFileAdapter playlistFileAdapter = (PlaylistFileAdapter) fragment.getListAdapter();
        ArrayList arrayList = new ArrayList();
        for (int position : iArr) {
            arrayList.add(playlistFileAdapter.getItem(position));
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            playlistFileAdapter.removeTrack((TrackItem) it.next());
        }
    }

    /**
     * The first selected file goes to loadPlaylist and each later file to enqueuePlaylist, in
     * selection order; an empty selection does nothing.
     */
    private void playFiles(int[] iArr) {
        try {
            MusicService service = getMusicService();
            if (service != null) {
                ArrayList<File> filesForIndices = getFilesForIndices(iArr);
                if (filesForIndices.size() > 0) {
                    for (int i = 0; i < filesForIndices.size(); i++) {
                        if (i == 0) {
                            service.loadPlaylist(filesForIndices.get(i));
                        } else {
                            service.enqueuePlaylist(filesForIndices.get(i));
                        }
                    }
                    if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
                        // closePlaylist only saves when the current adapter is a
                        // PlaylistFileAdapter.
                        closePlaylist(false, false);
                        ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(tag, e);
        }
    }

    /**
     * Works like playFiles, except the first file goes to playPlaylist instead of loadPlaylist,
     * and the view never switches to now playing.
     */
    private void playNextFiles(int[] iArr) {
        MusicService service = getMusicService();
        if (service != null) {
            ArrayList<File> filesForIndices = getFilesForIndices(iArr);
            if (filesForIndices.size() > 0) {
                for (int i = 0; i < filesForIndices.size(); i++) {
                    if (i == 0) {
                        service.playPlaylist(filesForIndices.get(i));
                    } else {
                        service.enqueuePlaylist(filesForIndices.get(i));
                    }
                }
            }
        }
    }

    /**
     * Each selected file is appended with enqueuePlaylist, in selection order.
     */
    private void enqueueFiles(int[] iArr) {
        MusicService service = getMusicService();
        if (service != null) {
            Iterator it = getFilesForIndices(iArr).iterator();
            while (it.hasNext()) {
                service.enqueuePlaylist((File) it.next());
            }
        }
    }

    private void showDeleteSelectionDialog(int[] iArr) {
        ThemedDialog themedDialog = new ThemedDialog(getActivity());
        themedDialog.setTitle(getString(R.string.delete_playlist));
        // The listener reads these same positions from the cursor only when the user confirms.
        themedDialog.setPositiveButton(R.string.comp_yes, new DeleteSelectedClickListener(this, iArr));
        themedDialog.setNegativeButton(R.string.comp_no, null);
        themedDialog.show();
    }

    /**
     * Returns tracks in the order of the index array, not in list order. For example, [4, 0] gives
     * track 4 and then track 0, and a repeated index repeats its track.
     */
    private ArrayList getTracksForIndices(int[] iArr) {
        ArrayList tracks = ((PlaylistFileAdapter) fragment.getListAdapter()).getTracks();
        ArrayList arrayList = new ArrayList<>();
        for (int index : iArr) {
            arrayList.add(tracks.get(index));
        }
        return arrayList;
    }

    /**
     * Uses the same shared-cursor pattern as DeleteSelectedClickListener: the cursor is fetched
     * once and moved to each position. Unlike that map, duplicate positions are kept here.
     */
    private ArrayList<File> getFilesForIndices(int[] iArr) {
        ArrayList<File> arrayList = new ArrayList<>();
        Cursor cursor = (Cursor) fragment.getListAdapter().getItem(0);
        for (int position : iArr) {
            cursor.moveToPosition(position);
            arrayList.add(new File(cursor.getString(cursor.getColumnIndex("playlist_file_uri"))));
        }
        return arrayList;
    }
}
