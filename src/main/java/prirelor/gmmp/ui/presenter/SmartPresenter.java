/*
 * Shows smart playlists as a list with two levels. Level 0 lists the playlist files. Level 1 lists
 * one playlist's songs under a single header row that stands for the whole playlist.
 * showLoaderData picks the level from each loader result, builds the adapter and stores the song
 * cursor and the playlist, which the tap, context-menu and multi-select handlers read later. Those
 * handlers end in MusicService queue calls, editor activities, or deletions run under progress
 * dialogs. After detach the view-facing fields are null, so no handler may run.
 */
package prirelor.gmmp.ui.presenter;

import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.Toast;

import butterknife.ButterKnife;

import prirelor.gmmp.activities.SmartEditorActivity;
import prirelor.gmmp.activities.TagEditorActivity;
import prirelor.gmmp.adapters.HeaderAdapter;
import prirelor.gmmp.adapters.MultiCursorAdapter;
import prirelor.gmmp.adapters.SeparatedListAdapter;
import prirelor.gmmp.adapters.SmartPlaylistAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.LibraryAdapterFactory;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.query.SmartPlaylistCursorRequest;
import prirelor.gmmp.data.query.TrackQuery;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;
import prirelor.gmmp.data.playlist.SmartRule;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.events.AddToPlaylistEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.fragments.NowPlayingFragment;
import prirelor.gmmp.fragments.SmartPlaylistsFragment;
import prirelor.gmmp.loaders.SmartLoadResult;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemedDialog;
import prirelor.gmmp.util.FileSorter;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.util.ViewUtil;
import prirelor.gmmp.views.ProgressTaskDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class SmartPresenter extends BasePresenter {
    /**
     * Song rows of the open playlist, set at level 1. Several handlers move this cursor and then
     * read its current row, so the order of those calls matters.
     */
    private Cursor cursor;
    /**
     * The playlist shown at level 1; the header row plays or queues all of it.
     */
    private SmartPlaylistFile currentPlaylist;
    /**
     * Set only when level 0 is shown.
     */
    SmartPlaylistAdapter playlistAdapter;
    SmartPlaylistsFragment fragment; // eliminated by detach()
    /**
     * -1 means the stored smart_list_sort preference decides; otherwise a value from 1 to 6
     * matching that preference's strings.
     */
    int sortMode = -1;

    /**
     * A single listener shared by the header, song and playlist adapters; it opens the popup menu
     * for a row.
     */
    private View.OnClickListener itemClickListener =  new ItemClickListener(this);

    public SmartPresenter(SmartPlaylistsFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;

        createDefaultPlaylists();
    }

    /**
     * Creates the recently played, recently added and most played rule files under the external
     * storage folder gmmp/smart, skipping any that already exist. This repeats on each
     * construction until the smart_default_created2 flag is stored.
     */
    private void createDefaultPlaylists() {
        boolean defaultCreated = PreferenceUtil.getBoolean(getActivity(),
                "smart_default_created2", false);

        if (!defaultCreated) {
            // Starts true so that files which already exist count as success. Each attempted save
            // is ANDed in, so one failed save leaves the flag unset and the step runs again later.
            boolean created = true;
            try {
                // The titles pass through sanitizeFileName because they become file names.
                String recentlyPlayedTitle = StringUtil.sanitizeFileName(getString(R.string.recently_played));
                String recentlyAddedTitle = StringUtil.sanitizeFileName(getString(R.string.recently_added));
                String mostPlayedTitle = StringUtil.sanitizeFileName(getString(R.string.most_played));

                String spl_path = Environment.getExternalStorageDirectory().getPath() + "/gmmp/smart/";
                File recentlyPlayed = new File(spl_path, recentlyPlayedTitle + ".spl");
                if (!recentlyPlayed.exists()) {
                    ArrayList<SmartRule> rules = new ArrayList<>();
                    // Rule: last played within the last 14 days.
                    rules.add(new SmartRule(SmartRule.LAST_PLAYED, SmartRule.LAST_DAYS, "14", SmartRule.DAYS));
                    SmartPlaylistFile splfile = new SmartPlaylistFile(recentlyPlayedTitle, 12, false, 0, true, rules);
                    created = splfile.save(recentlyPlayed);
                }

                File recentlyAdded = new File(spl_path, recentlyAddedTitle + ".spl");
                if (!recentlyAdded.exists()) {
                    ArrayList<SmartRule> rules = new ArrayList<>();
                    // Rule: added within the last 14 days.
                    rules.add(new SmartRule(SmartRule.DATE_ADDED, SmartRule.LAST_DAYS, "14", SmartRule.DAYS));
                    SmartPlaylistFile splfile = new SmartPlaylistFile(recentlyAddedTitle, 11, false, 0, true, rules);
                    created = splfile.save(recentlyAdded) && created;
                }

                File mostPlayed = new File(spl_path, mostPlayedTitle + ".spl");
                if (!mostPlayed.exists()) {
                    ArrayList<SmartRule> rules = new ArrayList<>();
                    // Rule: play count greater than 0, so only tracks played at least once
                    // qualify.
                    rules.add(new SmartRule(SmartRule.COUNT, SmartRule.GREATER_THAN, "0", 0));
                    SmartPlaylistFile splfile = new SmartPlaylistFile(mostPlayedTitle, 10, false, 50, true, rules);
                    created = splfile.save(mostPlayed) && created;
                }

                if (created) {
                    PreferenceUtil.putBoolean(getActivity(), "smart_default_created2", true);
                }
            }
            catch (Exception ex) {
                // Any exception, such as a storage failure, is logged and the flag stays unset.
                Logger.exception("SmartPresenter", ex);
            }
        }
    }

    @Override
    public void detach() {
        // The fields are cleared after the base class detaches. The other methods dereference
        // fragment without a check, so nothing may call them afterwards.
        super.detach();

        fragment = null;
        cursor = null;
        currentPlaylist = null;
        playlistAdapter = null;
        itemClickListener = null;
    }

    /**
     * A cursor in the result means one playlist's songs (level 1); otherwise a playlist list means
     * level 0. With neither, the fragment is left untouched.
     */
    public void showLoaderData(SmartLoadResult result) {
        int level;
        BaseAdapter adapter = null;

        if (result.cursor != null) {
            ArrayList<String> headerList = new ArrayList<>();
            // The header section holds exactly one row, All songs. The handlers recognise it by
            // its section name, not by its index.
            headerList.add(getString(R.string.all_songs));

            HeaderAdapter headerAdapter = new HeaderAdapter(getActivity(), headerList, itemClickListener);

            // The raw cursor is stored for later taps, while the wrapper from the result goes to
            // the adapter factory.
            cursor = result.cursor.getCursor();
            currentPlaylist = result.playlist;

            // Create and set the child adapter
            MultiCursorAdapter childAdapter = LibraryAdapterFactory.createAdapter(getActivity().getApplicationContext(), result.cursor);
            childAdapter.setOnItemClickListener(itemClickListener);

            // Create a separated adapter for the Header and the songs
            SeparatedListAdapter separatedListAdapter = new SeparatedListAdapter();
            // The handlers compare getSectionName against "Header", so this name must match those
            // checks.
            separatedListAdapter.addSection("Header", headerAdapter);
            separatedListAdapter.addSection("Content", childAdapter);
            level = 1;
            adapter = separatedListAdapter;
        } else {
            // With neither cursor nor list, the method returns before the fragment changes, so the
            // current adapter stays.
            if (result.list == null)
                return;

            level = 0;
            playlistAdapter = new SmartPlaylistAdapter(getActivity(), result.list, itemClickListener);
            adapter = playlistAdapter;
        }

        // The level is stored on the fragment first because ItemClickListener reads it back as the
        // menu group.
        fragment.setLevel(level);
        fragment.setListAdapter(adapter);
        fragment.restoreListPosition(level);
    }

    /**
     * Handles refresh, new playlist and sort from the toolbar. It returns false for other ids so
     * the caller can handle them.
     */
    public boolean onToolbarItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled = true;
        if(id == R.id.menu_lib_refresh) {
            fragment.refresh();
        }
        else if (id == R.id.menu_playlist_new) {
            Intent openSmartEditor = new Intent(getActivity().getApplicationContext(), SmartEditorActivity.class);
            // Request code 100 is also used when editing an existing playlist from the context
            // menu.
            fragment.startActivityForResult(openSmartEditor, 100);
        }
        else if(id == R.id.menu_lib_sort) {
            ThemedDialog builder = new ThemedDialog(getActivity());
            // The checked entry is sortMode-1 clamped to 0. For example, sortMode 4 checks entry
            // 3, and the initial -1 checks entry 0 without reading the stored preference.
            builder.setTitle(R.string.pref_browser_sort_title)
                    .setSingleChoiceItems(R.array.pref_smart_sort_entries, Math.max(sortMode-1,0), new SmartSelectionListener(this))
                    .show();
        }
        else {
            handled = false;
        }
        return handled;
    }

    /**
     * Sorts the playlist list by sortMode or, while that is -1, by the smart_list_sort preference
     * (default "1"). The strings "1" to "6" map to indexes 0 to 5; for example, "4" gives 3 and
     * the tracks-descending comparator. Any other string leaves -1, which falls through to the
     * default order with a warning. Exceptions are logged, not thrown.
     */
    void sortAdapter(SmartPlaylistAdapter adapter) {
        try {
            int i = -1;

            String sort;
            if(sortMode == -1) {
                sort = PreferenceUtil.getString(getActivity(), "smart_list_sort", "1");
            }
            else {
                sort = Integer.toString(sortMode);

            }
            switch(sort) {
                case "1": i = 0; break;
                case "2": i = 1; break;
                case "3": i = 2; break;
                case "4": i = 3; break;
                case "5": i = 4; break;
                case "6": i = 5; break;
            }

            Comparator comparator;
            switch (i) {
                case 0: comparator = FileSorter.sortNameAsc(); break;
                case 1: comparator = FileSorter.sortNameDesc(); break;
                case 2: comparator = FileSorter.sortTracksAsc(); break;
                case 3: comparator = FileSorter.sortTracksDesc(); break;
                case 4: comparator = FileSorter.sortDateAsc(); break;
                case 5: comparator = FileSorter.sortDateDesc(); break;
                default:
                    Logger.warn("SmartPresenter", "Unknown smartplaylist sort preference");
                    comparator = FileSorter.DEFAULT_ORDER;
                    break;
            }

            adapter.sort(comparator);
        }
        catch(Exception ex) {
            Logger.exception("SmartPresenter", ex);
        }
    }

    /**
     * Runs a contextual-action-bar command on the checked rows, whose positions selectedTracks
     * resolves to tracks. Returns false for ids it does not know.
     */
    public boolean handleMultiSelectAction(int group, MenuItem item, int[] items) {
        switch (item.getItemId()) {
            case R.id.contextmenu_play:
                playSelected(group, items);
                break;
            case R.id.contextmenu_play_next: {
                playNextSelected(group, items);
                break;
            }
            case R.id.contextmenu_enqueue: {
                enqueueSelected(group, items);
                break;
            }
            case R.id.contextmenu_add_to_playlist: {
                addSelectedToPlaylist(group, items);
                break;
            }
            case R.id.contextmenu_delete: {
                deleteSelected(group, items);
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * Adjusts the shared smart context menu for each row. Playlists (group 0) hide the tag editor
     * and lyrics items, and songs hide edit. The Header row also hides the per-track items and
     * delete, because it stands for the whole playlist.
     */
    public void inflateContextMenu(int group, PopupMenu popupMenu, int position) {
        popupMenu.inflate(R.menu.contextmenu_smart);

        Menu menu = popupMenu.getMenu();

        if (group == 0) {
            menu.findItem(R.id.contextmenu_tag_editor).setVisible(false);
            menu.findItem(R.id.contextmenu_show_lyrics).setVisible(false);
        } else {
            menu.findItem(R.id.contextmenu_edit).setVisible(false);
            // The cast holds only at level 1, where showLoaderData installed a
            // SeparatedListAdapter.
            SeparatedListAdapter adapter = (SeparatedListAdapter) currentAdapter();
            String sectionName = adapter.getSectionName(position);
            if (sectionName.equals("Header")) {
                menu.findItem(R.id.contextmenu_tag_editor).setVisible(false);
                menu.findItem(R.id.contextmenu_show_lyrics).setVisible(false);
                menu.findItem(R.id.contextmenu_rating).setVisible(false);
                menu.findItem(R.id.contextmenu_tag_editor).setVisible(false);
                menu.findItem(R.id.contextmenu_delete).setVisible(false);
            }
        }
    }

    private Adapter currentAdapter() {
        return fragment.getListAdapter();
    }

    /**
     * Returns false when no music service is bound. Edit, delete, tag editor, rating and lyrics
     * act and return at once. For the other ids the method first gathers the tracks: a playlist's
     * songs, the whole open playlist for the Header row, or a single song. It then falls through
     * to the shared queue actions below.
     */
    public boolean handleContextItem(int group, MenuItem item, int position) {
        boolean handled = false;

        MusicService service = getMusicService();
        if (service != null) {
            ArrayList<TrackItem> tracks = null;
            LibraryDatabase dataManager = DataManager.getInstance().getDatabase();
            boolean return2nowplaying = PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false);
            int id = item.getItemId();

            if (group == 0) {
                if (id == R.id.contextmenu_edit) {
                    // The position indexes the playlist adapter directly, because level 0 has no
                    // header section.
                    SmartPlaylistFile selectedPlaylist = ((SmartPlaylistAdapter) currentAdapter()).getItem(position);

                    Intent openSmartEditor = new Intent(getActivity().getApplicationContext(), SmartEditorActivity.class);
                    openSmartEditor.putExtra("spl_filename", selectedPlaylist.getFile().toString());
                    fragment.startActivityForResult(openSmartEditor, 100);
                    return true;
                }
                else if (id == R.id.contextmenu_delete) {
                    SmartPlaylistFile selectedPlaylist = ((SmartPlaylistAdapter) currentAdapter()).getItem(position);
                    // Deleting the playlist runs in SmartDataLoader under a progress dialog.
                    SmartDataLoader loader = new SmartDataLoader(this, selectedPlaylist);
                    ProgressTaskDialog progressDialog = new ProgressTaskDialog(getActivity(), loader);
                    progressDialog.setMessage(getString(R.string.deleting));
                    progressDialog.startTask();
                    return true;
                }

                // The remaining ids (play, play next, enqueue, add to playlist) need every song
                // the playlist's rules select.
                SmartPlaylistFile selectedPlaylist = ((SmartPlaylistAdapter) currentAdapter()).getItem(position);
                tracks = dataManager.getSongs(getActivity(), SmartPlaylistCursorRequest.smartPlaylist(getActivity(), selectedPlaylist));
            }
            else if(group == 1) {
                if (id == R.id.contextmenu_tag_editor) {
                    // These three items use the adapter's item id rather than the cursor, so they
                    // return before any section check.
                    long id3 = currentAdapter().getItemId(position);
                    Intent i = new Intent(getActivity().getApplicationContext(), TagEditorActivity.class);
                    i.putExtra("editor_type", 3);
                    i.putExtra("item_id", id3);
                    fragment.startActivity(i);
                    return true;
                }
                else if (id == R.id.contextmenu_rating) {
                    long id4 = currentAdapter().getItemId(position);
                    showRatingDialog(id4);
                    return true;
                }
                else if (id == R.id.contextmenu_show_lyrics) {
                    long id5 = currentAdapter().getItemId(position);
                    showLyrics(id5);
                    return true;
                }

                SeparatedListAdapter adapter = (SeparatedListAdapter) currentAdapter();
                String sectionName = adapter.getSectionName(position);
                if (sectionName.equals("Header")) {
                    tracks = dataManager.getSongs(getActivity(), SmartPlaylistCursorRequest.smartPlaylist(getActivity(), currentPlaylist));
                    // -99 marks the Header choice, which tells the play branch to queue the
                    // playlist instead of inserting at an index.
                    position = -99;
                } else {
                    // Converts the list position into an index within the Content section, which
                    // is the cursor row.
                    int cursorpos = adapter.getSectionPosition(position);
                    // The cursor is left on this row, and confirmDelete reads the title from it.
                    cursor.moveToPosition(cursorpos);
                    long songId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    tracks = dataManager.getSongs(getActivity(), TrackQuery.byTrackId(getActivity(), songId));
                }

                if (id == R.id.contextmenu_delete) {
                    // A level 0 delete returned earlier, so this branch only deletes songs.
                    confirmDelete(tracks);
                    return true;
                }
            }

            if(tracks != null) {
                if (id == R.id.contextmenu_add_to_playlist) {
                    AddToPlaylistEvent.post(getActivity(), tracks);
                    handled = true;
                } else if (id == R.id.contextmenu_enqueue) {
                    service.enqueueList(tracks);
                    handled = true;
                } else if (id == R.id.contextmenu_play) {
                    // For a single song, every track in the cursor is inserted with start index
                    // position - 1, which subtracts the one header row. For playlists or the
                    // Header row, the gathered tracks are queued.
                    if (group == 1 && position != -99) {
                        service.insertList(cursorToTracks(cursor), position - 1);
                    } else {
                        service.addToQueue(tracks);
                    }
                    if (return2nowplaying) {
                        ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
                    }
                    handled = true;
                } else if (id == R.id.contextmenu_play_next) {
                    service.enqueueTracks(tracks);
                    handled = true;
                } else {
                    // Unknown ids report unhandled even though the tracks were already loaded.
                    handled = false;
                }
            }
        }
        return handled;
    }

    /**
     * Shows a rating bar set to the stored rating. The OK button hands the bar, the id and the
     * track's URI string to SmartRatingDialogListener; Cancel gets SmartCancelListener.
     */
    private void showRatingDialog(long id) {
        ThemedDialog builder = new ThemedDialog(getActivity());
        View dialogRatingView = ThemeHelper.inflate(getActivity(), R.layout.dialog_rating, null, false);
        RatingBar rateBar = ButterKnife.findById(dialogRatingView, R.id.rating_bar);

        TrackItem trackItem = DataManager.getInstance().getDatabase().getSelectionById(getActivity(), id);
        String trackInfo = trackItem.getUri().toString();
        float rating = DataManager.getInstance().getDatabase().getRating(id);
        rateBar.setRating(rating);

        builder.setView(dialogRatingView);
        builder.setTitle(getString(R.string.rating));
        builder.setPositiveButton(R.string.ok,
                new SmartRatingDialogListener(this, rateBar, id, trackInfo));
        builder.setNegativeButton(R.string.cancel,
                new SmartCancelListener(this));
        builder.show();
    }

    private void showLyrics(long id) {
        // The lyrics lookup runs in TrackLoadCheckRunnable under a loading progress dialog.
        TrackLoadCheckRunnable lyricsCheckTask = new TrackLoadCheckRunnable(this, id);
        ProgressTaskDialog progressDialog = new ProgressTaskDialog(getActivity(), lyricsCheckTask);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.startTask();
    }

    /**
     * Precondition: the cursor already sits on the song's row, as handleContextItem leaves it, and
     * that row's track_name becomes the title. Does nothing without a music service. The
     * browser_delete_without_confirmation preference skips the dialog.
     */
    private void confirmDelete(ArrayList<TrackItem> tracks) {
        if (getMusicService() != null) {
            String title = cursor.getString(cursor.getColumnIndex("track_name"));
            boolean delete_without_confirmation = PreferenceUtil.getBoolean(getActivity(), "browser_delete_without_confirmation", false);
            if (delete_without_confirmation) {
                deleteTracks(tracks, title);
            } else {
                ThemedDialog builder = new ThemedDialog(getActivity());

                builder.setTitle(getString(R.string.delete));
                builder.setMessage(getString(R.string.delete) + ": " + title);
                builder.setPositiveButton(R.string.comp_yes,
                        new SmartDeleteConfirmListener(this, tracks, title));
                builder.setNegativeButton(R.string.comp_no, null);
                builder.show();
            }
        }
    }

    /**
     * Builds one UriTrack per row from the _ID and track_uri columns, starting at the first row.
     * This moves the shared cursor past its last row, so any read of the current row must happen
     * first. A null or empty cursor yields an empty list.
     */
    ArrayList<TrackItem> cursorToTracks(Cursor cursor) {
        ArrayList<TrackItem> tracks = new ArrayList<>();
        if (cursor != null) {
            int ID = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int DATA = cursor.getColumnIndex("track_uri");

            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(ID);
                    String data = cursor.getString(DATA);
                    tracks.add(new UriTrack(id, Uri.parse(data)));
                } while (cursor.moveToNext());
            }
        }
        return tracks;
    }

    /**
     * Runs SmartDeleteRunnable for the tracks under a deleting progress dialog;
     * DeleteConfirmListener calls here after confirmation.
     */
    void deleteTracks(ArrayList<TrackItem> tracks, String title) {
        SmartDeleteRunnable deleteTask = new SmartDeleteRunnable(this, tracks, title);
        ProgressTaskDialog progressDialog = new ProgressTaskDialog(getActivity(), deleteTask);
        progressDialog.setMessage(getString(R.string.deleting));
        progressDialog.startTask();
    }

    /**
     * Handles a tap on a row. At level 0, the playlists_play_on_select preference either queues
     * the playlist at once with a toast naming it, or clears the list and has the fragment load
     * that playlist file. At level 1, the Header row queues the whole open playlist and a song row
     * goes to playTrack. Cursor range errors are logged.
     */
    public void onItemClick(int group, int position, long id) {
        try {
            LibraryDatabase dataManager = DataManager.getInstance().getDatabase();
            if (group == 0) {
                if (PreferenceUtil.getBoolean(getActivity(), "playlists_play_on_select", false)) {
                    MusicService service = getMusicService();
                    if (service != null) {
                        SmartPlaylistFile selectedPlaylist = (SmartPlaylistFile)currentAdapter().getItem(position);
                        service.addToQueue(dataManager.getSongs(getActivity(), SmartPlaylistCursorRequest.smartPlaylist(getActivity(), selectedPlaylist)));
                        String playing_text = getString(R.string.playing_toast);
                        Toast.makeText(getActivity().getApplicationContext(), String.format(playing_text, selectedPlaylist.getName()),
                                Toast.LENGTH_SHORT).show();
                        if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
                            ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
                        }
                    }
                } else {
                    SmartPlaylistFile selectedPlaylist = (SmartPlaylistFile)currentAdapter().getItem(position);
                    String file = selectedPlaylist.getFile().getAbsolutePath();
                    fragment.setListAdapter(null);
                    fragment.loadSmartPlaylist(file);
                }
            } else if (group == 1) {
                SeparatedListAdapter adapter = (SeparatedListAdapter) currentAdapter();
                String sectionName = adapter.getSectionName(position);
                if(sectionName.equals("Header")) {
                    MusicService service = getMusicService();
                    if (service != null) {
                        service.addToQueue(dataManager.getSongs(getActivity(), SmartPlaylistCursorRequest.smartPlaylist(getActivity(), currentPlaylist)));
                        if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
                            ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
                        }
                    }
                }
                else {
                    // The position is replaced by the cursor row, so playTrack and
                    // SmartPlayRunnable receive the cursor index.
                    position = adapter.getSectionPosition(position);
                    cursor.moveToPosition(position);
                    playTrack(cursor.getString(cursor.getColumnIndex(dataManager.normalizeName("track_name"))), id, position, cursor);
                }
            }
        } catch (CursorIndexOutOfBoundsException ex) {
            Logger.exception("SmartPresenter", ex);
        }
    }

    /**
     * Looks up the tapped track by id and acts on the song-on-select preference. That preference
     * comes from lib_song_onselect_playing when SelectionEvent.currentSelection() is 2, and from
     * lib_song_onselect otherwise. "1" hands the cursor and row to SmartPlayRunnable on the
     * service task thread, "2" calls playNext, and "3" calls playTrack. A missing track, an
     * unknown value or a missing service only logs.
     */
    private void playTrack(String title, long id, int position, Cursor cursor) {
        Logger.debug("SmartPresenter", "onItemClickTrack()");
        TrackItem trackItem = DataManager.getInstance().getDatabase().getSelectionById(getActivity(), id);
        if (trackItem == null) {
            Logger.error("SmartPresenter", "Cannot find valid uri for id = " + id);
            return;
        }
        MusicService service = getMusicService();
        if (service != null) {
            String SONG_ONSELECT;
            if (SelectionEvent.currentSelection() == 2) {
                SONG_ONSELECT = PreferenceUtil.getString(getActivity(), "lib_song_onselect_playing", "1");
            } else {
                SONG_ONSELECT = PreferenceUtil.getString(getActivity(), "lib_song_onselect", "1");
            }
            switch (SONG_ONSELECT) {
                case "1": {
                    service.runOnTaskThread(new SmartPlayRunnable(this, cursor, position,
                            service, title));
                    break;
                }
                case "2": {
                    service.playNext(trackItem);
                    break;
                }
                case "3": {
                    service.playTrack(trackItem);
                    break;
                }
                default:
                    Logger.error("SmartPresenter", "Invalid preference for SONG_ONSELECT, doing nothing");
                    break;
            }
        } else {
            Logger.warn("SmartPresenter", "MusicService not found");
        }
    }

    /**
     * Resolves checked positions to tracks. At level 0 it concatenates each selected playlist's
     * songs in the order of items. Otherwise each position indexes the list built from the whole
     * cursor, so a position past its end throws and a repeated position repeats its track.
     */
    private ArrayList<TrackItem> selectedTracks(int group, int[] items) {
        LibraryDatabase dataManager = DataManager.getInstance().getDatabase();
        ArrayList<TrackItem> tracks = new ArrayList<>();

        if (group == 0) {
            for (int position : items) {
                SmartPlaylistFile selectedPlaylist = ((SmartPlaylistAdapter)currentAdapter()).getItem(position);
                tracks.addAll(dataManager.getSongs(getActivity(), SmartPlaylistCursorRequest.smartPlaylist(getActivity(), selectedPlaylist)));
            }
        }
        else {
            ArrayList<TrackItem> tracksList = cursorToTracks(cursor);
            for (int position : items) {
                tracks.add(tracksList.get(position));
            }
        }

        return tracks;
    }

    /**
     * Queues the selection with addToQueue, then returns to now playing if that preference is set.
     * The next two methods differ only in the service call.
     */
    private void playSelected(int group, int[] items) {
        MusicService service = getMusicService();
        if (service != null) {
            service.addToQueue(selectedTracks(group, items));
            if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
                ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
            }
        }
    }

    private void playNextSelected(int group, int[] items) {
        MusicService service = getMusicService();
        if (service != null) {
            service.enqueueTracks(selectedTracks(group, items));
            if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
                ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
            }
        }
    }

    private void enqueueSelected(int group, int[] items) {
        MusicService service = getMusicService();
        if (service != null) {
            service.enqueueList(selectedTracks(group, items));
            if (PreferenceUtil.getBoolean(getActivity(), "lib_return_to_now_playing", false)) {
                ViewUtil.showNowPlayingIfMatches(getActivity(), NowPlayingFragment.class);
            }
        }
    }

    private void addSelectedToPlaylist(int group, int[] items) {
        ArrayList<TrackItem> tracks = selectedTracks(group, items);
        AddToPlaylistEvent.post(getActivity(), tracks);
    }

    /**
     * The dialog title names the kind (playlists or songs) rather than each item. Unless the skip
     * preference is set, deletion waits for DeleteConfirmListener.
     */
    private void deleteSelected(int group, int[] items) {
        ArrayList<TrackItem> tracks = selectedTracks(group, items);

        String title;
        if (group == 0) {
            title = getString(R.string.playlists);
        }
        else {
            title = getString(R.string.songs);
        }

        boolean delete_without_confirmation = PreferenceUtil.getBoolean(getActivity(), "browser_delete_without_confirmation", false);
        if (delete_without_confirmation) {
            deleteTracks(tracks, title);
        } else {
            ThemedDialog builder = new ThemedDialog(getActivity());

            builder.setTitle(getString(R.string.delete));
            builder.setMessage(String.format(getString(R.string.delete_warning), title));
            builder.setPositiveButton(R.string.comp_yes,
                    new DeleteConfirmListener(this, tracks, title));
            builder.setNegativeButton(R.string.comp_no, null);
            builder.show();
        }
    }

    /**
     * Drops the level-1 cursor and playlist; the Header and song handlers need showLoaderData to
     * set them again.
     */
    public void releaseCursor() {
        cursor = null;
        currentPlaylist = null;
    }

    /**
     * Null at level 0, after releaseCursor or after detach.
     */
    public SmartPlaylistFile getSelectedPlaylist() {
        return currentPlaylist;
    }
}
