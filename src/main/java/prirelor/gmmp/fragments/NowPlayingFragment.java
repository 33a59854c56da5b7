/*
 * Shows the currently playing track: album art, up to six configurable metadata text or rating
 * slots, media controls, and an options menu of playback actions. Lifecycle callbacks build state
 * in order: onCreate creates two TaskProcessor queues, onCreateView inflates and binds views,
 * onActivityCreated reads preferences and builds the slots, and onStart joins the service
 * listeners and the EventBus, while onStop and onDestroyView undo these. Track changes arrive as
 * main-thread events or a service connection and all go through updateUi, which queues an
 * asynchronous load that feeds updateMetadata and loadAlbumArt. pendingUpdate records that an
 * update could not run yet, so onResume or onConnected retries it.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import com.google.android.gms.common.GooglePlayServicesUtil;

import prirelor.gmmp.activities.ImageSelectorActivity;
import prirelor.gmmp.activities.TagEditorActivity;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.cast.CastManager;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.ActionHelper;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.MusicServiceListener;
import prirelor.gmmp.core.MusicServiceProvider;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.core.TaskProcessor;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.art.AlbumArtFinder;
import prirelor.gmmp.data.art.loader.ArtSource;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.track.CueTrack;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.events.AddToPlaylistEvent;
import prirelor.gmmp.events.BooleanEvent;
import prirelor.gmmp.events.IndexedFlagEvent;
import prirelor.gmmp.events.NowPlayingTextEvent;
import prirelor.gmmp.events.SharedEvent;
import prirelor.gmmp.events.SongEvent;
import prirelor.gmmp.events.SongSelectedEvent;
import prirelor.gmmp.events.SongTableEvent;
import prirelor.gmmp.loaders.LoaderCallback;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemedDialog;
import prirelor.gmmp.ui.touch.ClickHandler;
import prirelor.gmmp.ui.touch.NowPlayingGestureListener;
import prirelor.gmmp.util.FileDeleteCallback;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.util.TagFormatter;
import prirelor.gmmp.util.ViewUtil;
import prirelor.gmmp.views.ListPreferenceDialog;
import prirelor.gmmp.views.MediaControlView;
import prirelor.gmmp.views.MultiSelectListPreference;
import prirelor.gmmp.views.ProgressTaskDialog;
import prirelor.gmmp.views.RatingView;
import prirelor.gmmp.views.TimeSelectView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

public class NowPlayingFragment extends Fragment implements MusicServiceListener, ActivityHost {
    // === CONSTANTS ===
    public static final String TAG = "NowPlayingFragment";
    /**
     * Bundle key under which onSaveInstanceState stores isActive; onViewStateRestored reads it
     * back.
     */
    protected static final String FRAGMENT_ACTIVE = "fragment_active";

    // === INJECTABLES ===
    ImageView m_AlbumArtView;

    /**
     * Second art view alongside m_AlbumArtView; applyScaleType gives both the same scale type.
     */
    ImageView m_AlbumArtCrossfadeView;

    /**
     * Hidden together with m_AlbumArtView when the np_show_albumart preference is false.
     */
    View m_AlbumArtParent;

    /**
     * Container for the metadata slot layouts; buildMetadataViews empties and refills it, and
     * touches on it reach onMetadataTouch.
     */
    LinearLayout m_MetadataRoot;

    // === EXTERNAL DEPS ===
    // Bound service
    protected MusicServiceConnection serviceHolder;

    // Media controls
    private MediaControlView mediaControls;
    /**
     * Indeterminate, non-cancelable dialog shown by showCastProgress while a cast connection
     * starts; hideCastProgress and onDestroyView dismiss it and null the field.
     */
    private ProgressDialog castProgressDialog;

    // === VARS ===
    // Current rootView
    protected View rootView;

    // Listeners
    private ClickHandler clickHandler = new FragmentKeyListener(this);
    /**
     * Set by onFragmentShown and onFragmentHidden, and carried across re-creation through the
     * saved instance state.
     */
    protected boolean isActive;
    /**
     * True when an update was wanted but could not finish, because the service was not connected
     * or the view was destroyed; onResume and onConnected call updateUi when it is set.
     */
    protected boolean pendingUpdate;

    // Callback for file deletion
    private FileDeleteCallback fileDeleteCallback = new DeleteFileCallback(this);
    /**
     * Built in onActivityCreated around a NowPlayingGestureListener that reports to clickHandler;
     * onGestureAreaTouch feeds it events.
     */
    private GestureDetector gestureDetector;
    /**
     * Runs gestureListener over touches on the metadata area, and only when longPressJumpToPlaying
     * is set.
     */
    private GestureDetector metadataGestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener = new LongPressGestureListener(this);

    // Metadata slot views
    private ArrayList metadataViews;
    /**
     * Maps the boxed slot index to the inflated slot layout; slots set to -1 get no entry, and
     * rating views are looked up through it.
     */
    private Hashtable metadataLayouts;
    /**
     * Raw key of the art last applied; loadAlbumArt compares new keys with it to skip reapplying
     * the same art, and clearing it forces the next load to apply.
     */
    String lastAlbumArtPath;
    /**
     * Track seen by the last updateUi; onConnected compares it by reference with SongEvent.get()
     * to decide whether a full update is needed.
     */
    private TrackItem currentTrack;
    /**
     * Receives the LoadTrackInfoRunnable tasks queued by updateUi.
     */
    TaskProcessor artLoader;
    /**
     * Second queue, stopped and recreated together with artLoader.
     */
    TaskProcessor artLoaderSecondary;
    /**
     * Six field ids read from preferences in onActivityCreated; -1 leaves a slot empty, 21 shows a
     * rating bar, and other ids pick the text updateMetadata writes.
     */
    int[] metadataSlots;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);
    /**
     * Read once in onActivityCreated from np_show_default_album_cover.
     */
    boolean showDefaultCover;
    /**
     * Read once in onActivityCreated; gates onMetadataTouch.
     */
    boolean longPressJumpToPlaying;
    /**
     * Holds the DelayedLoaderReset started by onConnected; a new thread starts only while this is
     * null.
     */
    Runnable updateRunnable;

    /**
     * Public no-argument constructor, which the framework uses to re-create the fragment.
     */
    public NowPlayingFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * ActivityHost hook with nothing to do here.
     */
    @Override
    public void setMenu(Menu menu) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both loaders are created here. onDestroyView stops them and sets them to null, and
        // onCreateView creates them again.
        artLoader = new TaskProcessor();
        artLoaderSecondary = new TaskProcessor();
        // Starts false; onDestroyView sets it so a rebuilt view is refreshed on the next onResume.
        pendingUpdate = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate
        rootView = ThemeHelper.inflate(getActivity(), R.layout.fragment_now_playing, null, false);
        if (artLoader == null) {
            artLoader = new TaskProcessor();
        }
        if (artLoaderSecondary == null) {
            artLoaderSecondary = new TaskProcessor();
        }
        // Fills the four bound fields and attaches the touch listeners; it must follow inflation,
        // and onActivityCreated relies on the fields being set.
        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement MusicServiceProvider; otherwise this cast throws
        // ClassCastException.
        serviceHolder = ((MusicServiceProvider) getActivity()).getServiceConnection();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Hide album art if specified
        if (!prefs.getBoolean("np_show_albumart", true)) {
            m_AlbumArtView.setVisibility(View.GONE);
            m_AlbumArtParent.setVisibility(View.GONE);
        }

        showDefaultCover = prefs.getBoolean("np_show_default_album_cover", false);
        // Needs m_AlbumArtView and m_AlbumArtCrossfadeView already bound, which onCreateView
        // ensured.
        applyScaleType();
        longPressJumpToPlaying = prefs.getBoolean("np_long_press_jump_to_playing", false);
        // Its listener is gestureListener, created with the fragment itself.
        metadataGestureDetector = new GestureDetector(getActivity(), gestureListener);

        // Create media controls
        mediaControls = new MediaControlView(getActivity());
        LinearLayout layout = ButterKnife.findById(rootView, R.id.now_playing_media_controls);
        // The controls fill the container width and take only the height they need.
        layout.addView(mediaControls, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Restores the visibility last stored by setMediaControlsVisible, visible by default.
        updateMediaControlsVisibility();

        // Set up metadata slots
        metadataSlots = new int[6];
        metadataSlots[0] = Integer.parseInt(prefs.getString("np_metadata_slot1_2", getString(R.string.pref_default_metadata_slot1)));
        metadataSlots[1] = Integer.parseInt(prefs.getString("np_metadata_slot2_2", getString(R.string.pref_default_metadata_slot2)));
        metadataSlots[2] = Integer.parseInt(prefs.getString("np_metadata_slot3_2", getString(R.string.pref_default_metadata_slot3)));
        metadataSlots[3] = Integer.parseInt(prefs.getString("np_metadata_slot4_2", getString(R.string.pref_default_metadata_slot4)));
        metadataSlots[4] = Integer.parseInt(prefs.getString("np_metadata_slot5_2", getString(R.string.pref_default_metadata_slot5)));
        metadataSlots[5] = Integer.parseInt(prefs.getString("np_metadata_slot6_2", getString(R.string.pref_default_metadata_slot6)));

        // Set up font views and clear
        buildMetadataViews();
        // buildMetadataViews, called just above, and clearMetadataText both read metadataSlots, so
        // both must come after the slot array is filled.
        clearMetadataText();

        // Set up gesture listener
        NowPlayingGestureListener gestureLis = new NowPlayingGestureListener(getActivity().getApplicationContext(), mediaControls);
        // Gestures recognised in the touch area are reported to clickHandler, a
        // FragmentKeyListener on this fragment.
        gestureLis.setListener(clickHandler);
        gestureDetector = new GestureDetector(getActivity(), gestureLis);

        // Add listener for preference change
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // With no saved state, isActive keeps its current value.
        if (savedInstanceState != null) {
            isActive = savedInstanceState.getBoolean(FRAGMENT_ACTIVE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Add listener for service connection
        serviceHolder.addListener(this);

        // mediaControls is null before onActivityCreated and after onDestroyView, hence the null
        // checks in these lifecycle methods.
        if (mediaControls != null) {
            mediaControls.connect();
        }

        // Sticky registration delivers the latest posted event of each subscribed type straight
        // away, so any pending sticky events refresh the screen on start.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mediaControls != null) {
            mediaControls.start();
        }

        // Set after the view was destroyed or while the service was missing, so the update is
        // replayed here.
        if (pendingUpdate) {
            updateUi();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only isActive is saved; slots and art are rebuilt from preferences and the current
        // track.
        outState.putBoolean(FRAGMENT_ACTIVE, isActive);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mediaControls != null) {
            mediaControls.stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with registerSticky in onStart, so events stop reaching a stopped fragment.
        EventBus.getDefault().unregister(this);

        // Remove fragment from service listeners
        serviceHolder.removeListener(this);

        if (mediaControls != null) {
            mediaControls.disconnect();
        }
    }

    @Override
    public void onDestroyView() {
        // Exceptions from the superclass are logged rather than thrown so the cleanup below still
        // runs.
        try {
            super.onDestroyView();
        }
        catch (Exception ex) {
            Logger.logException(TAG, ex);
        }

        // Stop the processors
        if (artLoader != null) {
            artLoader.stop();
        }
        if (artLoaderSecondary != null) {
            artLoaderSecondary.stop();
        }

        // Nulled after stopping so onCreateView builds fresh processors for the next view.
        artLoader = null;
        artLoaderSecondary = null;

        // Release media controls
        if (mediaControls != null) {
            mediaControls.release();
        }

        mediaControls = null;

        // Release ImageView resources
        if (m_AlbumArtView != null) {
            // Drops the album art bitmap and the touch listener so the released view holds no
            // image or callback.
            ViewUtil.setBitmapSafe(m_AlbumArtView, null);
            m_AlbumArtView.setOnTouchListener(null);
        }

        rootView = null;
        // The next onResume runs updateUi to fill the new view.
        pendingUpdate = true;
        // Clearing the key makes the next loadAlbumArt apply art even if it is unchanged.
        lastAlbumArtPath = null;

        // Clear metadata
        metadataViews = null;
        // onActivityCreated reads the slots again from preferences before the rebuilt views use
        // them.
        metadataSlots = null;
        metadataLayouts = null;

        try {
            // Dismissing may throw if the dialog's window is already gone; the exception is logged
            // and the field is still nulled.
            if (castProgressDialog != null) {
                castProgressDialog.dismiss();
            }
        }
        catch (Exception ex) {
            Logger.logException(TAG, ex);
        }

        castProgressDialog = null;

        // Remove preference change listener
        PreferenceUtil.unregisterListener(getActivity(), prefsListener);

        // Runs the injector's reset, nulling the four bound view fields.
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases listener objects, detectors and the service holder when the fragment itself is
        // destroyed.
        clickHandler = null;
        gestureDetector = null;
        metadataGestureDetector = null;
        gestureListener = null;
        fileDeleteCallback = null;
        prefsListener = null;
        serviceHolder = null;
        currentTrack = null;
        metadataGestureDetector = null;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Nothing is built without an activity, since the preferences need a context.
        if (getActivity() == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        ThemeHelper.inflateMenu(menu, inflater, R.menu.menu_nowplaying);

        // Enabled menu actions are stored as a comma-separated list of numbers; the default leaves
        // out 4, 12 and 15, so jump-to-playing, full screen and split mode start hidden.
        HashSet menuActions = MultiSelectListPreference.parseValues(prefs.getString(
                "np_menu_actions3", "0,1,2,3,5,6,7,8,9,10,11,13,14,16"));

        // Every call passes false, so an item whose number is in the set keeps its menu-resource
        // visibility and the rest are hidden.
        setMenuItemVisible(menuActions, 0, menu, R.id.menu_nowplaying_shuffle, false);

        // Only show repeat when the media controls don't offer it
        MenuItem item = menu.findItem(R.id.menu_nowplaying_repeat);
        if (item != null) {
            // For example, with seek buttons on and action 1 in the set the item shows; with both
            // preferences false it hides even when 1 is enabled.
            item.setVisible((prefs.getBoolean("np_media_controls_seek_buttons", false)
                    || prefs.getBoolean("np_media_controls_hide_shuffle_repeat", false))
                    && menuActions.contains(1));

        }

        setMenuItemVisible(menuActions, 2, menu, R.id.menu_nowplaying_jumptotime, false);
        setMenuItemVisible(menuActions, 3, menu, R.id.menu_nowplaying_add_to_playlist, false);
        setMenuItemVisible(menuActions, 4, menu, R.id.menu_nowplaying_jump_to_playing, false);
        setMenuItemVisible(menuActions, 5, menu, R.id.menu_nowplaying_volume, false);

        MenuItem loopItem = menu.findItem(R.id.menu_nowplaying_bookmark);
        if (loopItem != null) {
            // With action 6 enabled the item stays and reads unbookmark while the service holds a
            // bookmark; without a connected service the title is left as inflated.
            if (menuActions.contains(6)) {
                MusicService service = serviceHolder.getService();

                if (service != null) {
                    if (service.hasBookmark()) loopItem.setTitle(R.string.unbookmark);
                }
            } else {
                loopItem.setVisible(false);
            }
        }

        setMenuItemVisible(menuActions, 7, menu, R.id.menu_nowplaying_stop_after_current, false);
        setMenuItemVisible(menuActions, 9, menu, R.id.menu_nowplaying_delete, false);
        setMenuItemVisible(menuActions, 8, menu, R.id.menu_nowplaying_sleep, false);
        setMenuItemVisible(menuActions, 10, menu, R.id.menu_nowplaying_tag_editor, false);
        setMenuItemVisible(menuActions, 12, menu, R.id.menu_nowplaying_toggle_full_screen, false);
        setMenuItemVisible(menuActions, 11, menu, R.id.menu_nowplaying_album_art, false);
        setMenuItemVisible(menuActions, 13, menu, R.id.menu_nowplaying_rating, false);
        setMenuItemVisible(menuActions, 14, menu, R.id.menu_nowplaying_show_lyrics, false);
        setMenuItemVisible(menuActions, 15, menu, R.id.menu_split_mode, false);
        setMenuItemVisible(menuActions, 16, menu, R.id.menu_nowplaying_share, false);

        final MenuItem splitMode = menu.findItem(R.id.menu_split_mode);
        // Split mode is hidden on tablets and where split is not allowed, even when action 15 is
        // enabled.
        if (splitMode != null && (getResources().getBoolean(R.bool.isTablet)
                || !getResources().getBoolean(R.bool.allowSplit))) {
            splitMode.setVisible(false);
        }

        if (serviceHolder != null) {
            MusicService musicService = serviceHolder.getService();

            if (musicService != null) {
                MenuItem castItem = menu.findItem(R.id.menu_nowplaying_cast);

                if (castItem != null) {
                    // The cast item shows when casting is enabled or a session is already
                    // connected; a connected session turns it into a disconnect item with the
                    // connected icon.
                    boolean connected = musicService.getCastManager().isConnected();
                    castItem.setVisible(musicService.getCastManager().isCastEnabled() || connected);

                    if (connected) {
                        castItem.setTitle(R.string.disconnect);
                        castItem.setIcon(R.drawable.gm__ic_material_tb_cast_connected);
                    }
                }
            }
        }
    }

    /**
     * Key events are not handled here; returning false leaves them to the caller.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.verbose(TAG, "onOptionsItemSelected()");

        // Most handled items return true to mark the selection consumed; share breaks out to the
        // final return false, and unknown ids return false.
        switch (item.getItemId()) {
            case R.id.menu_nowplaying_album_art:
                chooseAlbumArt();
                return true;
            case R.id.menu_nowplaying_shuffle:
                showShuffleDialog();
                return true;
            case R.id.menu_nowplaying_bookmark:
                showBookmarkToast();
                return true;
            case R.id.menu_nowplaying_stop_after_current:
                showStopAfterCurrentToast();
                return true;
            case R.id.menu_nowplaying_repeat:
                showRepeatToast();
                return true;
            case R.id.menu_nowplaying_volume:
                showVolumeDialog();
                return true;
            case R.id.menu_nowplaying_sleep:
                showSleepTimerDialog();
                return true;
            case R.id.menu_nowplaying_rating:
                showRatingDialog();
                return true;
            case R.id.menu_nowplaying_delete:
                showDeleteDialog();
                return true;
            case R.id.menu_nowplaying_add_to_playlist:
                showAddToPlaylistDialog();
                return true;
            case R.id.menu_nowplaying_tag_editor:
                openTagEditor();
                return true;
            case R.id.menu_nowplaying_show_lyrics:
                showLyrics();
                return true;
            case R.id.menu_nowplaying_toggle_full_screen:
                toggleFullScreen();
                return true;
            case R.id.menu_nowplaying_jumptotime:
                showJumpToTimeDialog();
                return true;
            case R.id.menu_nowplaying_jump_to_playing:
                jumpToPlaying();
                return true;
            case R.id.menu_nowplaying_share:
                shareTrack();
                break;
            case R.id.menu_nowplaying_cast:
                toggleCast();
                return true;
            default:
                return false;
        }
        return false;
    }

    private void showShuffleDialog() {
        // Shows a list dialog bound to the gen_shuffle_mode preference, default 0, with the given
        // title, entries and values arrays.
        ListPreferenceDialog dialog = new ListPreferenceDialog(getActivity(),
                "gen_shuffle_mode", "0",
                R.string.pref_gen_shuffle_mode_title,
                R.array.pref_gen_shuffle_mode_entries,
                R.array.pref_gen_shuffle_mode_values);
        dialog.show();
    }

    final void showJumpToTimeDialog() {
        MusicService service = serviceHolder.getService();
        if (service != null) {
            // Position and duration are divided by 1000 for the picker, so 95500 becomes 95;
            // without a connected service no dialog appears.
            int curTime = service.getPlayerPosition() / 1000;
            int duration = service.getPlayerDuration() / 1000;
            TimeSelectView timeSelectView = new TimeSelectView(getActivity(), curTime, duration);
            ThemedDialog dialog = new ThemedDialog(getActivity());

            dialog.setTitle(getString(R.string.set_time));
            dialog.setView(timeSelectView);
            // The confirm listener receives the picker so it can read the chosen time.
            dialog.setPositiveButton(R.string.set, new SleepTimeConfirmListener(this, timeSelectView));
            dialog.setNegativeButton(R.string.cancel, new NoOpCancelListener(this));
            dialog.show();
        }
    }

    private void showRepeatToast() {
        int msgId = 0;

        // cycleRepeatMode advances the mode and returns the new one: 0 off, 1 queue, 2 track, each
        // mapped to its toast text.
        switch (ActionHelper.cycleRepeatMode(getActivity())) {
            case 0:
                msgId = R.string.repeat_off;
                break;
            case 1:
                msgId = R.string.repeat_queue;
                break;
            case 2:
                msgId = R.string.repeat_track;
                break;
        }

        Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
    }

    final void showVolumeDialog() {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int volume, volMax;
        float volPercentage;
        CastManager castMgr = null;
        MusicService service = serviceHolder.getService();
        // While a cast session is connected the cast volume drives the dialog; otherwise the local
        // music stream does.
        if (service != null && service.getCastManager().isConnected()) {
            castMgr = service.getCastManager();
            volPercentage = (float) castMgr.getVolume();
            // The cast value is treated as a fraction: 0.35 gives volume 35.
            volume = (int) (volPercentage * 100);
        } else {

            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Local volume becomes a fraction of the stream maximum: 7 of 15 gives about 0.467, so
            // the bar starts at 46 and the label reads 46%.
            volPercentage = (float) volume / volMax;
        }

        // castMgr stays null when not casting; the listener receives it along with the audio
        // manager, the fraction and the raw volume.
        ViewUtil.showSeekBarDialog(getActivity(), new VolumeDialogListener(this,
                castMgr, audioManager, volPercentage, volume),
                0, 100, 1, (int) (volPercentage * 100),
                R.string.volume, String.format("%d%%", (int) (volPercentage * 100)));
    }

    final void showSleepTimerDialog() {
        ThemedDialog dialog = new ThemedDialog(getActivity());
        MusicService service = serviceHolder.getService();

        // Without a connected service nothing is shown.
        if (service != null) {
            // If a sleep timer is already in effect, show the clear sleep timer dialog
            if (service.isSleepTimerActive()) {
                // Yes, no
                dialog.setTitle(R.string.cancel);
                dialog.setMessage(R.string.cancel_sleep_timer);
                dialog.setPositiveButton(R.string.comp_yes, new SleepTimerCancelListener(this));
                dialog.setNegativeButton(R.string.comp_no, null);
                dialog.show();
            }
            // Otherwise, let the user pick a time
            else {
                // Get default value
                int curTime = Math.max(1,
                        PreferenceUtil.getInt(getActivity(), "sleep_timer", 30));

                // curTime comes from the sleep_timer preference, default 30, raised to at least 1;
                // the bar takes 5, 600 and 5 where the volume bar takes 0, 100 and 1, and the
                // label reads, for example, 30 min.
                ViewUtil.showSeekBarDialog(getActivity(),
                        new SleepTimerDialogListener(this, curTime),
                        5, 600, 5, curTime,
                        R.string.sleep, String.format("%d min", curTime));
            }
        }
    }

    final void showDeleteDialog() {
        ThemedDialog dialog = new ThemedDialog(getActivity());
        dialog.setTitle(R.string.delete);
        dialog.setMessage(R.string.delete_file_or_folder);
        // The positive button targets the file and the neutral button its folder; there is no
        // negative button.
        dialog.setPositiveButton(R.string.delete_file, new OpenFileClickListener(this));
        dialog.setNeutralButton(R.string.delete_folder, new OpenParentFolderClickListener(this));
        dialog.show();
    }

    final void showStopAfterCurrentToast() {
        if (serviceHolder == null) return;
        MusicService service = serviceHolder.getService();

        if (service != null) {
            Toast t;
            // toggleLoop returns the new state: true shows the stop-after-current toast, false the
            // cancel toast.
            if (service.toggleLoop()) {
                t = Toast.makeText(getActivity(), R.string.stopping_after_current_track, Toast.LENGTH_SHORT);
            } else {
                t = Toast.makeText(getActivity(), R.string.stopping_after_current_track_cancel, Toast.LENGTH_SHORT);
            }
            t.show();
        }
    }

    private void showBookmarkToast() {
        if (serviceHolder == null) return;
        MusicService service = serviceHolder.getService();

        if (service != null) {
            Toast t;
            // toggleBookmark returns true when a position was saved and false when it was cleared.
            if (service.toggleBookmark()) {
                t = Toast.makeText(getActivity(), R.string.position_saved, Toast.LENGTH_SHORT);
            } else {
                t = Toast.makeText(getActivity(), R.string.position_cleared, Toast.LENGTH_SHORT);
            }
            t.show();
        }
    }

    protected void showAddToPlaylistDialog() {
        if (serviceHolder == null) return;
        MusicService service = serviceHolder.getService();

        if (service != null) {
            // The service is only checked for a connection; the track comes from the last
            // SongEvent.
            TrackItem track = SongEvent.get();
            if (track != null) {
                // The string form of the track URI is used as a file path.
                File file = new File(track.getUri().toString());
                AddToPlaylistEvent.postFile(getActivity(), file, 0);
            }
        }
    }

    final void openTagEditor() {
        TrackItem track = SongEvent.get();
        if (track != null) {
            Intent intent = new Intent(getActivity().getApplicationContext(), TagEditorActivity.class);
            // Editor type 3 and the track's position as item id are passed as extras.
            intent.putExtra("editor_type", 3);
            intent.putExtra("item_id", track.getPosition());
            startActivity(intent);
        }
    }

    final void toggleFullScreen() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // Flips the stored full-screen flag; a missing value counts as false, so the first
            // call turns it on.
            PreferenceUtil.putBoolean(prefs, "np_full_screen_enabled",
                    !prefs.getBoolean("np_full_screen_enabled", false));
        }
    }

    final void chooseAlbumArt() {
        TrackItem track = SongEvent.get();
        if (track != null) {
            LibraryDatabase db = DataManager.getInstance().getDatabase();
            Cursor cursor = null;

            try {
                // Only the album_id column is requested; a null or empty result opens nothing.
                cursor = db.queryTracksWithFlag(getActivity(), track, new String[]{"album_id"},
                        false);

                if (cursor != null && cursor.moveToFirst()) {
                    long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));

                    // Open album art browser
                    Intent intent = new Intent(getActivity().getApplicationContext(), ImageSelectorActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("album_id", albumId);
                    // Request code 77 identifies this selection in the activity result.
                    startActivityForResult(intent, 77);
                }
            } finally {
                // The cursor is closed even when the query or the activity start throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    protected void jumpToPlaying() {
        TrackItem track = SongEvent.get();
        // Requires a current track and a fragment still attached, since the dialog needs the
        // activity and its resources.
        if (track != null && isAdded() && !isDetached()) {
            ThemedDialog dialog = new ThemedDialog(getActivity());
            Resources resources = getResources();
            ArrayAdapter<CharSequence> jumpToPlayingAdapter = new ArrayAdapter<CharSequence>(getActivity(),
                    android.R.layout.select_dialog_item,
                    resources.getStringArray(R.array.jump_to_playing_entries));

            dialog.setTitle(getString(R.string.jump_to_playing));
            // The click listener gets the track so the chosen option can act on it.
            dialog.setAdapter(jumpToPlayingAdapter,
                    new PlaylistOptionClickListener(this, track));
            dialog.show();
        }
    }

    final void showLyrics() {
        TrackItem track = SongEvent.get();
        if (track == null) return;
        // The track's position is the id handed to the task.
        long id = track.getPosition();

        // Show a loading dialog while the task runs
        ProgressTaskDialog dialog = new ProgressTaskDialog(getActivity(),
                new EnsureTrackRunnable(this, id));
        dialog.setMessage(getString(R.string.loading));
        // The dialog shows the loading text while EnsureTrackRunnable runs.
        dialog.startTask();
    }

    private void toggleCast() {
        if (serviceHolder != null) {
            MusicService musicService = serviceHolder.getService();

            if (musicService != null) {
                // A connected session is disconnected; otherwise the route chooser opens only if
                // Google Play services are available.
                if (musicService.getCastManager().isConnected()) {
                    musicService.disconnectCast();
                } else {
                    int playStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

                    // 0: Google Play services are available
                    if (playStatus == 0) {
                        MediaRouteChooserDialogFragment mediaRouteDialogFragment =
                                MediaRouteDialogFactory.getDefault().onCreateChooserDialogFragment();

                        // Set the route selector for the dialog.
                        mediaRouteDialogFragment.setRouteSelector(musicService.getCastSelector());
                        // The chooser lists routes matching the service's cast selector and is
                        // added under the tag CAST.
                        mediaRouteDialogFragment.show(getFragmentManager(), "CAST");
                    } else {
                        // Any other status shows the Play services error dialog for that status,
                        // with request code 0.
                        GooglePlayServicesUtil.getErrorDialog(playStatus, getActivity(), 0).show();

                    }
                }
            }
        }
    }

    private void shareTrack() {
        TrackItem track = SongEvent.get();
        if (track == null) return;

        ThemedDialog dialog = new ThemedDialog(getActivity());
        Resources resources = getResources();
        ArrayAdapter<CharSequence> shareAdapter = new ArrayAdapter<CharSequence>(getActivity(),
                android.R.layout.select_dialog_item,
                resources.getStringArray(R.array.share_entries));

        dialog.setTitle(getString(R.string.share));
        // The listener receives the track to share through the option picked from share_entries.
        dialog.setAdapter(shareAdapter, new ShareTrackClickListener(this, track));

        dialog.show();
    }

    void deleteFile(File file) {
        // Deletion is confirmed in a dialog, and fileDeleteCallback is passed along with the file.
        ViewUtil.confirmDelete(getActivity(), file, fileDeleteCallback);
    }

    void startJumpToPlaying(TrackItem track, int finalJumpToPlaying) {
        // A null track falls back to the current one from the last SongEvent.
        if (track == null) {
            track = SongEvent.get();
        }

        LibraryDatabase db = DataManager.getInstance().getDatabase();
        // The lookup runs on a new thread because it queries the library database; with no
        // database or no track nothing starts.
        if (db != null && track != null) {
            new Thread(new JumpToPlayingRunnable(this, finalJumpToPlaying, db, track)).start();
        }
    }

    /**
     * Sets the item's visibility only when checkValue is absent from the set; items whose action
     * is enabled, and ids missing from the menu, are left as they are.
     */
    private void setMenuItemVisible(HashSet menuActions, int checkValue, Menu menu,
                                    int id, boolean visible) {
        if (!menuActions.contains(checkValue)) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setVisible(visible);
            }
        }
    }

    public void updateUi() {
        // Does nothing without a service holder or while the fragment is not added.
        if (serviceHolder != null && isAdded()) {
            Logger.debug(TAG, "Updating UI");
            // Cleared first and set again just below if the service is still missing, so the next
            // onConnected or onResume retries.
            pendingUpdate = false;
            MusicService musicService = serviceHolder.getService();

            // Try again once the service is connected
            if (musicService == null) {
                pendingUpdate = true;
                return;
            }

            final FragmentActivity activity = getActivity();
            TrackItem track = SongEvent.get();
            // Stored before loading so onConnected can tell whether the track has changed since.
            currentTrack = track;

            // With no track the slots are emptied, the art key cleared and the bitmap removed;
            // otherwise LoadTrackInfoRunnable does the loading through artLoader instead of on the
            // UI thread.
            if (track == null) {
                clearMetadataText();
                lastAlbumArtPath = null;

                if (m_AlbumArtView != null) {
                    ViewUtil.setBitmapSafe(m_AlbumArtView, null);
                }
            } else {
                // Queue asynchronous load
                artLoader.addTask(new LoadTrackInfoRunnable(this, track, activity));
            }
        }
    }

    final void updateMetadata(TrackItem track, Tag tag, String title, String subtitle) {
        // A null tag blanks every slot and stops.
        if (tag == null) {
            clearMetadataText();
            return;
        }

        // musicService may be null here; slots that need it set pendingUpdate instead of filling
        // in.
        if (serviceHolder != null && isAdded()) {
            MusicService musicService = serviceHolder.getService();

            String title_str = "";
            String album_str = "";
            String artist_str = "";
            String albumArtist_str = "";
            String genre_str = "";
            String comment_str = "";
            String composer_str = "";
            int trackNum = 0;
            int length = 0;
            int year = 0;

            // Only an exact UriTrack reads fields from the tag; any other track is cast to
            // CueTrack and read from its cue sheet, with comment and composer taken from the cue's
            // own tag when it has one.
            if (track.getClass() == UriTrack.class) {
                artist_str = tag.getArtist();
                albumArtist_str = tag.getAlbumArtist();
                title_str = tag.getTrackName();
                trackNum = tag.getTrackNo();
                length = tag.getLength();
                comment_str = tag.getComment();
                album_str = tag.getAlbum();
                genre_str = tag.getGenre();
                year = tag.getYear();
                composer_str = tag.getComposer();
            } else {
                CueTrack cueTrack = (CueTrack) track;
                artist_str = cueTrack.getArtist();
                albumArtist_str = cueTrack.getCueSheet().getPerformer();
                title_str = cueTrack.getTitle();
                trackNum = cueTrack.getTrackNumber();
                length = cueTrack.getLength();
                album_str = cueTrack.getAlbum();
                genre_str = cueTrack.getGenre();
                year = cueTrack.getYear();

                Tag cueTag = cueTrack.getTag();
                if (cueTag != null) {
                    comment_str = cueTag.getComment();
                    composer_str = cueTag.getComposer();
                }
            }

            // Use artist name for album artist on null or cleared album artist
            if ("".equals(albumArtist_str) || albumArtist_str == null) {
                // The empty check comes first, so a null album artist is also replaced by the
                // artist.
                albumArtist_str = artist_str;
            }

            // Catch empty title
            if ("".equals(title_str) && title != null) {
                // title replaces an empty track name only when it is non-null; a null track name
                // is left as is.
                title_str = title;
            }

            FragmentActivity activity = getActivity();

            // Each slot holds the id of the field it shows
            for (int i = 0; i < 6; i++) {
                // Slot ids: 0 artist, 1 track title, 2 album, 3 genre, 4 and 5 the title and
                // subtitle arguments, 6 year, 7 queue position, and so on below; -1 and unknown
                // ids fall to default and change nothing.
                switch (metadataSlots[i]) {
                    case 0:
                        ((TextView) metadataViews.get(i)).setText(artist_str);
                        break;

                    case 1:
                        ((TextView) metadataViews.get(i)).setText(title_str);
                        break;

                    case 2:
                        ((TextView) metadataViews.get(i)).setText(album_str);
                        break;

                    case 3:
                        ((TextView) metadataViews.get(i)).setText(genre_str);
                        break;

                    // Uses the title argument directly, not the tag's track name.
                    case 4:
                        ((TextView) metadataViews.get(i)).setText(title);
                        break;

                    case 5:
                        ((TextView) metadataViews.get(i)).setText(subtitle);
                        break;

                    // A year of 0 shows as 0.
                    case 6:
                        ((TextView) metadataViews.get(i)).setText(year + "");
                        break;

                    case 7:
                        // Queue position is one-based: index 2 of 12 tracks shows 3 / 12, and no
                        // queue shows 0 / 0.
                        if (musicService != null) {
                            int total = 0;
                            int position = 0;

                            Playlist playlist = musicService.getQueue();
                            if (playlist != null) {
                                position = playlist.getCurrentIndex() + 1;
                                total = playlist.getTrackCount();
                            }

                            ((TextView) metadataViews.get(i)).setText(position + " / " + total);
                        } else {
                            pendingUpdate = true;
                        }
                        break;

                    // Track number 5 shows as #5.
                    case 8:
                        ((TextView) metadataViews.get(i)).setText("#" + trackNum);
                        break;

                    case 9:
                        // Prefixes the one-based queue position, giving 3. Title; without a queue
                        // only the title shows, and without a service the title shows and an
                        // update is queued.
                        if (musicService != null) {
                            if (musicService.getQueue() == null) {
                                ((TextView) metadataViews.get(i)).setText(title_str);
                            } else {
                                ((TextView) metadataViews.get(i)).setText((musicService.getQueue().getCurrentIndex() + 1) + ". " + title_str);
                            }
                        } else {
                            pendingUpdate = true;
                            ((TextView) metadataViews.get(i)).setText(title_str);
                        }
                        break;

                    // Uses the tag or cue track number, so track 5 shows 5. Title.
                    case 10:
                        ((TextView) metadataViews.get(i)).setText(trackNum + ". " + title_str);
                        break;

                    case 11:
                        // Whole kilohertz print without decimals: 48000 gives 48kHz, while 44100
                        // leaves remainder 100 and prints 44.1kHz, as in 320kbps 44.1kHz.
                        if (tag.getSampleRate() % 1000 == 0) {
                            ((TextView) metadataViews.get(i)).setText(
                                    String.format("%dkbps %dkHz", tag.getBitrate(), (tag
                                            .getSampleRate() / 1000)));
                        } else {
                            ((TextView) metadataViews.get(i)).setText(
                                    String.format("%dkbps %.1fkHz", tag.getBitrate(), ((double) tag
                                            .getSampleRate() / 1000)));
                        }
                        break;

                    case 12:
                        if ("".equals(albumArtist_str)) {
                            albumArtist_str = artist_str;
                        }
                        ((TextView) metadataViews.get(i)).setText(albumArtist_str);
                        break;

                    case 13:
                        // A missing disc number empties the text.
                        if (tag.getDiscNumber() != null) {
                            ((TextView) metadataViews.get(i)).setText(tag.getDiscNumber() + "");
                        } else {
                            ((TextView) metadataViews.get(i)).setText("");
                        }
                        break;

                    case 14:
                        // Subtitle text is worked out on a new thread from the service's current
                        // track.
                        if (musicService != null) {
                            TextView metadataView = (TextView) metadataViews.get(i);
                            TrackItem currentTrack = musicService.getCurrentTrack();

                            new Thread(new UpdateSubtitleRunnable(this, currentTrack, musicService,
                                    metadataView, activity)).start();
                        } else {
                            pendingUpdate = true;
                        }
                        break;

                    case 15:
                        ((TextView) metadataViews.get(i)).setText(artist_str + " - " + title_str);
                        break;

                    case 16:
                        ((TextView) metadataViews.get(i)).setText("");
                        break;

                    case 17:
                        ((TextView) metadataViews.get(i)).setText(StringUtil.formatTime(length));
                        break;

                    // Combines number, title and formatted length in one line, such as 5. Title
                    // followed by the length in brackets.
                    case 18:
                        ((TextView) metadataViews.get(i)).setText(
                                trackNum + ". " + title_str + " (" + StringUtil.formatTime(length)
                                        + ")");
                        break;

                    case 19:
                        // File name text is filled on a new thread, as with slot 14.
                        if (musicService != null) {
                            TextView metadataView = (TextView) metadataViews.get(i);
                            TrackItem currentTrack = musicService.getCurrentTrack();

                            new Thread(new UpdateFileNameRunnable(this, currentTrack, musicService,
                                    metadataView, activity)).start();
                        } else {
                            pendingUpdate = true;
                        }
                        break;

                    case 20:
                        ((TextView) metadataViews.get(i)).setText(comment_str);
                        break;

                    case 21:
                        // Rating slots have a null TextView, so the RatingView is found in the
                        // slot's layout; updateRating reads the stored rating and the view is made
                        // visible.
                        if (musicService != null) {
                            LinearLayout layout = (LinearLayout) metadataLayouts.get(i);
                            RatingView ratingView = (RatingView)
                                    ButterKnife.findById(layout, R.id.now_playing_rating_view);

                            if (ratingView != null) {
                                updateRating(ratingView);
                                ratingView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            pendingUpdate = true;
                        }
                        break;

                    case METADATA_PLAY_COUNT:
                        // The play count is read from the library database by updatePlayCount.
                        if (musicService == null) {
                            pendingUpdate = true;
                        } else {
                            updatePlayCount(((TextView) metadataViews.get(i)));
                        }
                        break;

                    case 23:
                        // Slots 23 to 28 use the custom format strings np_metadata_custom1 to
                        // np_metadata_custom6, filled from all the gathered fields.
                        updateCustomMetadata("np_metadata_custom1", musicService,
                                ((TextView) metadataViews.get(i)), artist_str, albumArtist_str,
                                title_str, trackNum, length, comment_str, tag, title, subtitle,
                                album_str, genre_str, year, composer_str);
                        break;

                    case 24:
                        updateCustomMetadata("np_metadata_custom2", musicService,
                                ((TextView) metadataViews.get(i)), artist_str, albumArtist_str,
                                title_str, trackNum, length, comment_str, tag, title, subtitle,
                                album_str, genre_str, year, composer_str);
                        break;

                    case 25:
                        updateCustomMetadata("np_metadata_custom3", musicService,
                                ((TextView) metadataViews.get(i)), artist_str, albumArtist_str,
                                title_str, trackNum, length, comment_str, tag, title, subtitle,
                                album_str, genre_str, year, composer_str);
                        break;

                    case 26:
                        updateCustomMetadata("np_metadata_custom4", musicService,
                                ((TextView) metadataViews.get(i)), artist_str, albumArtist_str,
                                title_str, trackNum, length, comment_str, tag, title, subtitle,
                                album_str, genre_str, year, composer_str);
                        break;

                    case 27:
                        updateCustomMetadata("np_metadata_custom5", musicService,
                                ((TextView) metadataViews.get(i)), artist_str, albumArtist_str,
                                title_str, trackNum, length, comment_str, tag, title, subtitle,
                                album_str, genre_str, year, composer_str);
                        break;

                    case 28:
                        updateCustomMetadata("np_metadata_custom6", musicService,
                                ((TextView) metadataViews.get(i)), artist_str, albumArtist_str,
                                title_str, trackNum, length, comment_str, tag, title, subtitle,
                                album_str, genre_str, year, composer_str);
                        break;

                    case 29:
                        ((TextView) metadataViews.get(i)).setText(composer_str);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * UI changes are posted through runOnUiThread, so this can run away from the main thread;
     * without an activity it returns at once.
     */
    void loadAlbumArt(final String title, final String artist, final TrackItem track) {
        Activity activity = getActivity();
        if (activity == null) return;

        try {
            // Stored art is tried first; only when there is none is ShowDefaultAlbumArtRunnable
            // posted and a search started, which passes gen_albumart_autodownload (default true)
            // to the finder.
            String newAlbumArtPath = AlbumArtFinder.getStoredAlbumArtPath(activity, track);

            if (newAlbumArtPath == null) {
                activity.runOnUiThread(new ShowDefaultAlbumArtRunnable(this));

                newAlbumArtPath = AlbumArtFinder.findAlbumArtForAlbum(activity, track, title, artist,
                        PreferenceUtil.getBoolean(activity, "gen_albumart_autodownload", true));
            }

            ArtSource source = new ArtSource(getActivity(), newAlbumArtPath, track);

            // Get unique art key for current track
            String keyString = source.getRawKey();

            // Trace: last a with key a skips; last a with key b applies b; a null key never
            // applies art but resets lastAlbumArtPath to null, so the next non-null key is
            // applied.
            boolean matchesLastAA = keyString != null && keyString.equals(lastAlbumArtPath);
            boolean isSameNoArt = lastAlbumArtPath != null && keyString == null;

            if (!matchesLastAA || isSameNoArt) {
                lastAlbumArtPath = keyString;

                // Get new art if current set doesn't match path
                if (keyString != null) {
                    // Applying runs on the UI thread with the ArtSource that produced the key.
                    activity.runOnUiThread(new ApplyAlbumArtRunnable(this, source));
                }
            }
        } catch (Exception ex) {
            // Any failure while finding or comparing art is logged, leaving the current art in
            // place.
            Logger.logException(TAG, ex);
        }
    }

    final void refreshAlbumArt() {
        Activity activity = getActivity();

        if (activity == null) {
            Logger.error(TAG, "Activity is null, cannot set album art");
        } else {
            // ClearAlbumArtRunnable runs on the UI thread; without an activity only an error is
            // logged.
            activity.runOnUiThread(new ClearAlbumArtRunnable(this));
        }
    }

    TrackItem waitForTrack(TrackItem track, MusicService musicService,
                                   final TextView metadataView) throws InterruptedException {
        // Polls the service up to 10 times, one second apart, so about 10 seconds at most; a
        // non-null track returns at once, and a missing activity ends the wait early.
        for (int i = 10; i > 0 && track == null; i--) {
            final Activity activity = getActivity();
            if (activity == null) {
                break;
            }

            // The slot's text is cleared on the UI thread on each attempt while waiting.
            activity.runOnUiThread(new ClearTextRunnable(this, metadataView));

            // Sleeping blocks the calling thread, so this must run away from the UI thread; an
            // interruption propagates as InterruptedException.
            Thread.sleep(1000);
            track = musicService.getCurrentTrack();
        }
        return track;
    }

    private void updateRating(final RatingView ratingView) {
        TrackItem track = SongEvent.get();
        if (track != null) {
            LibraryDatabase db = DataManager.getInstance().getDatabase();
            // The rating is looked up by the track's position and posted to the UI thread for the
            // view.
            float rating = db.getRating(track.getPosition());
            getActivity().runOnUiThread(new SetRatingRunnable(this, ratingView, rating));
        }
    }

    private void updatePlayCount(final TextView playCountView) {
        TrackItem track = SongEvent.get();
        if (track != null) {
            LibraryDatabase db = DataManager.getInstance().getDatabase();
            // Reads the play count by track position and posts its text to the UI thread through
            // TextSetter.
            String playCountString = "" + db.getPlayCount(track.getPosition());
            getActivity().runOnUiThread(new TextSetter(this, playCountView, playCountString));
        }
    }

    private void updateCustomMetadata(final String mode, final MusicService service,
                                      final TextView textView, String artistName, String albumArtist,
                                      String trackTitle, int trackNumber, int duration,
                                      String comment, Tag tag, String title, String subtitle,
                                      String album, String genre, int year, String composer) {
        // Without a service the slot waits for the next update.
        if (service == null) {
            pendingUpdate = true;
            return;
        }
        TrackItem trackInView = SongEvent.get();
        TrackItem currentTrack = service.getCurrentTrack();
        // The format string comes from the given custom preference, read with the service as
        // context; an unset preference gives an empty format.
        String formatString = PreferenceUtil.getString(service, mode, "");

        formatString = TagFormatter.format(formatString, artistName, albumArtist, trackTitle,
                trackNumber, duration, comment, tag, title, subtitle, album, genre, year, composer);

        // The formatted text, the service's current track and the track in view all go to
        // MetadataTextUpdater on a new thread.
        new Thread(new MetadataTextUpdater(this, formatString, currentTrack, service, textView,
                trackInView)).start();
    }

    /**
     * Shows the media controls when hidden and hides them when shown.
     */
    final void toggleAuxViews() {
        // GONE or INVISIBLE both count as hidden, so either one makes the controls visible.
        if (mediaControls != null) {
            setMediaControlsVisible(mediaControls.getVisibility() != View.VISIBLE);
        }
    }

    void setMediaControlsVisible(boolean visible) {
        if (mediaControls != null) {
            // The choice is stored so updateMediaControlsVisibility restores it when the view is
            // next built.
            PreferenceUtil.putBoolean(getActivity(), "np_media_controls_visible",
                    visible);

            if (visible) {
                mediaControls.setVisibility(View.VISIBLE);
            } else {
                mediaControls.setVisibility(View.GONE);
            }
        }
    }

    final void applyScaleType() {
        if (m_AlbumArtView != null) {
            // The preference must hold an exact ImageView.ScaleType constant name, default
            // FIT_CENTER; ScaleType.valueOf throws IllegalArgumentException for anything else.
            String val = PreferenceUtil.getString(getActivity(),
                    "np_albumart_scale_type",
                    "FIT_CENTER");

            // Set the actual scale type
            m_AlbumArtView.setScaleType(ImageView.ScaleType.valueOf(val));
            m_AlbumArtCrossfadeView.setScaleType(ImageView.ScaleType.valueOf(val));
        }
    }

    /**
     * Reads np_media_controls_visible, default true; mediaControls must already exist.
     */
    private void updateMediaControlsVisibility() {
        boolean visible = PreferenceUtil.getBoolean(getActivity(),
                "np_media_controls_visible",
                true);

        if (visible) {
            mediaControls.setVisibility(View.VISIBLE);
        } else {
            mediaControls.setVisibility(View.GONE);
        }
    }

    final void buildMetadataViews() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Old slot layouts are removed so calling this again does not stack duplicate layouts.
        m_MetadataRoot.removeAllViews();
        Resources resources = getResources();
        // Density converts the rating star size to pixels.
        float density = resources.getDisplayMetrics().density;

        // Set up font views and clear
        metadataViews = new ArrayList();
        metadataLayouts = new Hashtable();

        // Default font sizes are indexed by slot, so slot i falls back to entry i.
        String[] metadataFontSizes = getResources().getStringArray(R.array.pref_default_metadata_font_sizes);

        for (int i = 0; i < 6; i++) {
            // An empty slot still adds null so list indices stay aligned, but it gets no layout.
            if (metadataSlots[i] == -1) {
                metadataViews.add(null);
                continue;
            }

            // Preference keys are one-based: slot index 0 reads np_metadata_slot1_font_size, and
            // each value is a numeric string parsed here.
            float textSize = Float.parseFloat(prefs.getString(String.format("np_metadata_slot%d_font_size", (i + 1)),
                    metadataFontSizes[i]));
            int maxLines = Integer.parseInt(prefs.getString(String.format("np_metadata_slot%d_max_lines", (i + 1)),
                    getString(R.string.pref_default_metadata_max_lines)));

            int alignment = Integer.parseInt(prefs.getString(
                    String.format("np_metadata_slot%d_alignment", (i + 1)),
                    getString(R.string.pref_default_metadata_alignment)));
            // The font style number is passed to setTypeface as a Typeface style flag.
            int fontStyle = Integer.parseInt(prefs.getString(
                    String.format("np_metadata_slot%d_font_style", (i + 1)),
                    getString(R.string.pref_default_metadata_font_style)));

            int gravity = Gravity.CENTER;

            // 0: left, 2: right, anything else: centered
            switch (alignment) {
                case 0:
                    gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    break;
                case 2:
                    gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    break;
            }

            TextView metadataView =  null;
            LinearLayout layout;

            // Rating slots get the rating entry layout instead of a text view.
            if (metadataSlots[i] == 21) {
                layout = (LinearLayout) ThemeHelper.inflate(getActivity(),
                        R.layout.view_np_metadata_rating_entry, null, false);
                RatingView ratingView =
                        (RatingView) ButterKnife.findById(layout, R.id.now_playing_rating_view);
                ratingView.setGravity(gravity);

                // Stars are square at textSize scaled by density: 20 at density 2.0 gives 40 by 40
                // pixels.
                LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(
                        (int) (textSize * density), (int) (textSize * density));

                setupRatingView(ratingView, starParams);

                // Add null to ensure metadata views are in sync with actual layouts
                metadataViews.add(null);
            } else {
                layout = (LinearLayout) ThemeHelper.inflate(getActivity(),
                        R.layout.view_np_metadata_entry, null, false);
                metadataView = (TextView)
                        ButterKnife.findById(layout, R.id.now_playing_metadata_text_view);
                metadataView.setGravity(gravity);
                metadataView.setMaxLines(maxLines);
                metadataView.setTypeface(metadataView.getTypeface(), fontStyle);

                // A one-line slot also gets single-line mode, keeping its text on one line.
                if (maxLines == 1) {
                    metadataView.setSingleLine(true);
                }

                metadataViews.add(metadataView);
            }

            m_MetadataRoot.addView(layout);
            // Stored under the boxed slot index so metadataLayouts.get(i) finds it from an int.
            metadataLayouts.put((Integer) i, layout);

            // Apply the configured text size
            if (metadataView != null) {
                // setTextSize with a float uses scaled pixels (sp).
                metadataView.setTextSize(textSize);
            }
        }
    }

    /**
     * Slot id for the play count, used as a case label in updateMetadata.
     */
    private static final int METADATA_PLAY_COUNT = 22;

    /**
     * Rating slots are hidden with INVISIBLE, keeping their space; text slots are emptied, and
     * null entries for empty slots are skipped.
     */
    private void clearMetadataText() {
        for (int i = 0; i < 6; i++) {
            if (metadataSlots[i] == 21) {
                LinearLayout layout = (LinearLayout) metadataLayouts.get(i);
                RatingView ratingView =
                        (RatingView) ButterKnife.findById(layout, R.id.now_playing_rating_view);

                if (ratingView != null) {
                    ratingView.setVisibility(View.INVISIBLE);
                }
            } else {
                // Now set text
                TextView view = ((TextView) metadataViews.get(i));
                if (view != null) {
                    view.setText("");
                }
            }
        }
    }

    private void setupRatingView(final RatingView ratingView, LinearLayout.LayoutParams starParams) {
        // Clicks on the stars go to ControlClickListener; starParams sets each star's size.
        ratingView.setOnClickListener(new ControlClickListener(this));
        ratingView.setStarLayoutParams(starParams);
    }

    final void showRatingDialog() {
        ThemedDialog dialog = new ThemedDialog(getActivity());
        View dialogView = ThemeHelper.inflate(getActivity(), R.layout.dialog_rating, null, false);
        RatingBar bar = (RatingBar) ButterKnife.findById(dialogView, R.id.rating_bar);

        TrackItem currentTrack = SongEvent.get();
        // Without a track or a rating bar the dialog is not shown and an error is logged.
        if (currentTrack == null || bar == null) {
            Logger.error(TAG, "Cannot rate null track");
            return;
        }

        LibraryDatabase db = DataManager.getInstance().getDatabase();
        // The bar starts at the stored rating for the track's position.
        float rating = db.getRating(currentTrack.getPosition());

        bar.setRating(rating);

        final String fileName = currentTrack.getUri().toString();

        dialog.setView(dialogView);
        dialog.setTitle(R.string.rating);
        // The OK listener gets the bar, the track and its URI string to save the new rating.
        dialog.setPositiveButton(R.string.ok,
                new RatingDialogListener(this, bar, currentTrack, fileName));
        dialog.setNegativeButton(R.string.cancel, new NoOpDialogListener(this));
        dialog.show();
    }

    void setRatings(final float rating) {
        for (int i = 0; i < 6; i++) {
            // Applies the same rating to every rating slot and makes each visible.
            if (metadataSlots[i] == 21) {
                LinearLayout layout = (LinearLayout) metadataLayouts.get(i);
                RatingView ratingView =
                        (RatingView) ButterKnife.findById(layout, R.id.now_playing_rating_view);

                ratingView.setRating(rating);
                ratingView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void refresh() {

    }

    /**
     * Intents are not handled by this fragment.
     */
    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void onFragmentShown() {
        isActive = true;
    }

    @Override
    public void onFragmentHidden() {
        isActive = false;
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Reports completion to the callback right away.
     */
    @Override
    public void onLoaderReady(LoaderCallback callback) {
        callback.onFragmentDone(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rootView != null) {
            // Touches in the rightmost tenth of the root view are consumed: a width of 1080 gives
            // a box of 108, so x above 972 returns true.
            int boxSize = rootView.getWidth() / 10;

            if (event.getX() > rootView.getWidth() - boxSize) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getTitle() {
        // The quick-navigation name preference overrides the default now-playing title.
        return PreferenceUtil.getString(getActivity(), "ui_quicknav_name_-1", getString(R.string.nowplaying));
    }

    @Override
    public void onConnected(MusicService service) {
        if (serviceHolder != null && service != null) {
            TrackItem track = SongEvent.get();

            // A full update runs when one is pending or the track object differs from the last one
            // shown; otherwise rating slots are only made visible again.
            if (pendingUpdate || track != currentTrack) {
                updateUi();
            } else {
                // Update only rating
                refreshRatingViews();
            }

            // The delayed reset thread starts only while updateRunnable is null; the field keeps
            // the runnable afterwards.
            if (updateRunnable == null) {
                new Thread(updateRunnable = new DelayedLoaderReset(this)).start();
            }
        }
    }

    /**
     * Only visibility changes; the stored rating is not reread here.
     */
    private void refreshRatingViews() {
        for (int i = 0; i < 6; i++) {
            if (metadataSlots[i] == 21) {
                LinearLayout layout = (LinearLayout) metadataLayouts.get(i);
                RatingView ratingView =
                        (RatingView) ButterKnife.findById(layout, R.id.now_playing_rating_view);

                ratingView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Track changes refresh everything; SongEvent and SharedEvent stay sticky, so they are
     * replayed when onStart registers again.
     */
    public void onEventMainThread(SongEvent event) {
        Logger.debug(TAG, "Handling track change");
        updateUi();
    }

    public void onEventMainThread(SharedEvent event) {
        updateUi();
    }

    /**
     * The sticky event is removed after use so the next registerSticky does not replay it.
     */
    public void onEventMainThread(SongTableEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        updateUi();
    }

    /**
     * Removed after use too, so a later registration does not replay an old selection.
     */
    public void onEventMainThread(SongSelectedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        updateUi();
    }

    /**
     * When the event text equals the last art key, the key is cleared so loadAlbumArt applies the
     * art again instead of skipping it as unchanged.
     */
    public void onEventMainThread(NowPlayingTextEvent npEvent) {
        EventBus.getDefault().removeStickyEvent(npEvent);

        // Ensure album arts update
        if (lastAlbumArtPath != null && lastAlbumArtPath.equals(npEvent.getText())) {
            // Null out last art path
            lastAlbumArtPath = null;
        }

        updateUi();
    }

    /**
     * A false flag with index 0 shows the cast progress dialog and 1 or 12 hide it; a true flag
     * with -21 shows the load failure toast, and -2, -12, -13 or -14 hide the progress.
     */
    public void onEventMainThread(IndexedFlagEvent event) {
        if (!event.getFlag()) {
            switch (event.getIndex()) {
                case 0:
                    showCastProgress();
                    break;

                case 1:
                case 12:
                    hideCastProgress();
                    break;
            }

        } else {
            switch (event.getIndex()) {
                case -21:
                    Toast.makeText(getActivity(), R.string.chromecast_failed_to_load, Toast
                            .LENGTH_LONG).show();

                    break;

                case -2:
                case -12:
                case -13:
                case -14:
                    hideCastProgress();
                    break;
            }

        }

        // The menu is rebuilt after every such event so the cast item reflects the new state.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Any BooleanEvent only rebuilds the menu, and only when an activity is attached.
     */
    public void onEventMainThread(final BooleanEvent b) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    private void showCastProgress() {
        try {
            // Failures are logged and leave the field as it was.
            castProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.cast),
                    getString(R.string.connecting), true, false);
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    private void hideCastProgress() {
        try {
            if (castProgressDialog != null) {
                castProgressDialog.dismiss();
            }
            // The field is nulled even when no dialog was showing.
            castProgressDialog = null;
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    public boolean onMetadataTouch(View view, MotionEvent event) {
        // Metadata touches are handled only with long-press jump enabled; otherwise false lets the
        // event pass on.
        if (metadataGestureDetector != null && longPressJumpToPlaying) {
            return metadataGestureDetector.onTouchEvent(event);
        }

        return false;
    }

    public boolean onGestureAreaTouch(View view, MotionEvent event) {
        // The preference is read on every touch event, so toggling np_gesture_support applies at
        // once; default true.
        boolean gestureSupport = PreferenceUtil.getBoolean(getActivity(),
                "np_gesture_support", true);

        if (gestureSupport) {
            return gestureDetector != null && gestureDetector.onTouchEvent(event);
        } else {
            return false;
        }
    }
}
