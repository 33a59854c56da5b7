/*
 * Drives the main screen: a side drawer of nine entries, a content slot that shows one fragment at
 * a time, and a sliding panel with the now-playing fragment above a mini player. Screens are keyed
 * by int ids: -1 is now playing, 0 to 6 are content fragments, 7 opens settings and 8 exits.
 * onCreate injects the views, builds the drawer and its toggle, then either restores a now-playing
 * start or calls switchFragment. switchFragment hides the current fragment, shows or creates the
 * target by its class-name tag, and finishes with closeDrawerAndRefresh to sync the menu, title
 * and drawer highlight. EventBus handlers refresh the play/pause image, album art and mini-player
 * text, and hand view changes to the UI thread.
 */
package prirelor.gmmp.ui.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.activities.SettingsActivity;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.drawable.MenuIndicatorDrawable;
import prirelor.gmmp.data.art.AlbumArtFinder;
import prirelor.gmmp.data.art.loader.ArtSource;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.BundleEvent;
import prirelor.gmmp.events.NowPlayingTextEvent;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.events.SongEvent;
import prirelor.gmmp.events.SongTableEvent;
import prirelor.gmmp.fragments.BrowserFragment;
import prirelor.gmmp.fragments.EffectsFragment;
import prirelor.gmmp.fragments.LibraryFragment;
import prirelor.gmmp.fragments.NowPlayingFragment;
import prirelor.gmmp.fragments.PlaylistsFragment;
import prirelor.gmmp.fragments.QueueFragment;
import prirelor.gmmp.fragments.SearchFragment;
import prirelor.gmmp.fragments.SmartPlaylistsFragment;
import prirelor.gmmp.fragments.callbacks.MenuCallbacks;
import prirelor.gmmp.loaders.GMFragmentLoader;
import prirelor.gmmp.theme.Theme;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.util.AnimationUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.ViewUtil;

import java.util.ArrayList;

/**
 * Controls the main UI elements: navigation drawer, content fragments and the mini player.
 */
public class DrawerUIController implements DrawerLifecycle {
  /**
   * Indexed by drawer item id 0 to 8, in step with iconResIds; addDrawerItem reads both arrays
   * with the same id, and the order must match the ids switchFragment handles.
   */
  private final static int[] titleResIds = new int[]{
      R.string.queue,
      R.string.library,
      R.string.folder,
      R.string.playlists,
      R.string.smart,
      R.string.search,
      R.string.effects,
      R.string.settings,
      R.string.exit
  };
  private final static int[] iconResIds = new int[]{
      R.drawable.ic_queue_music_black_24dp,
      R.drawable.ic_my_library_music_black_24dp,
      R.drawable.ic_folder_black_24dp,
      R.drawable.ic_list_black_24dp,
      R.drawable.ic_my_library_books_black_24dp,
      R.drawable.ic_search_black_24dp,
      R.drawable.ic_equalizer_black_24dp,
      R.drawable.ic_settings_black_24dp,
      R.drawable.ic_close_black_24dp
  };
  MainActivity activity;
  RelativeLayout m_MiniControlView;
  ImageButton m_PlayPauseButton;
  ImageView m_MiniAlbumArtButton;
  ImageView m_MiniAlbumArtCrossfadeButton;
  TextView m_MiniTrackText;
  TextView m_MiniArtistAlbumText;
  ActionBarDrawerToggle drawerToggle;
  boolean panelSlideEnabled = true;
  Fragment currentFragment;
  /**
   * Set to a new DrawerRefreshTask whenever switchFragment has to create a fragment; onDestroy
   * clears it.
   */
  Runnable pendingRunnable;
  MenuIndicatorDrawable menuIndicator;
  NowPlayingFragment nowPlayingFragment;
  DrawerLayout m_DrawerLayout;
  ScrollView m_DrawerList;
  SlidingUpPanelLayout m_SlidingUpLayout;
  FrameLayout m_NowPlayingView;
  Toolbar m_Toolbar;
  LinearLayout m_DrawerListContainer;
  /**
   * -1 while now playing is the target, 0 to 6 for content fragments; it drives the title, the
   * drawer highlight and the step order in onStop.
   */
  int currentFragmentId;
  /**
   * The screen that back returns to from now playing; in the code shown it is only set from the
   * bundle read in onSaveState.
   */
  int lastFragmentId;
  View.OnClickListener drawerItemClickListener = new TabClickListener(this);
  /**
   * Taken from the title of an item with id above 6 in addDrawerItem, and used to reset the titles
   * of unselected items.
   */
  private int defaultTextColor;
  private GestureDetector gestureDetector;
  /**
   * Key of the art last shown. It starts as "init", so the first track always counts as a change:
   * a non-null key differs from it, and a null key meets a non-null lastArtPath, which loads the
   * default art.
   */
  private String lastArtPath;
  private View[] drawerItemViews;
  private TrackItem currentTrack;
  /**
   * Last selection state applied to the play/pause button, so repeated events with the same state
   * change nothing.
   */
  private int lastPlayState;
  SlidingUpPanelLayout.PanelSlideListener panelSlideListener =
      new DrawerPanelSlideListener(this);
  private GestureDetector.SimpleOnGestureListener gestureListener =
      new DrawerGestureListener(this);

  @Override
  public void onCreate(MainActivity activity, Bundle savedInstanceState) {
    this.activity = activity;

    lastArtPath = "init";

    // Inject view and action bar
    activity.setContentView(R.layout.activity_mat_main);
    // Must run before any m_ field is used; setupDrawerItems and the toggle below depend on the
    // injected views.
    ButterKnife.inject(this, activity);
    // The now-playing fragment comes from the layout itself, not from the content slot, so it is
    // never added or removed by the transactions below.
    nowPlayingFragment =
        (NowPlayingFragment) getFragmentManager().findFragmentById(R.id.now_playing_fragment);
    lastPlayState = 0;

    ActionBar actionBar = activity.getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);

    setupDrawerItems();

    // The toggle and menuIndicator must exist before the start-view block below, because the
    // now-playing path calls onSaveState (the restore), which uses both.
    drawerToggle = new DrawerToggle(this, activity, m_DrawerLayout, m_Toolbar, R.string.navigation_bar, R.string.back_button_label);
    drawerToggle.setToolbarNavigationClickListener(new DrawerClickListener(this));
    menuIndicator = new MenuIndicatorDrawable(activity, m_Toolbar.getContext());
    drawerToggle.setHomeAsUpIndicator(menuIndicator);
    drawerToggle.setDrawerIndicatorEnabled(true);
    m_DrawerLayout.setDrawerListener(drawerToggle);

    // With touch disabled, the panel moves only through setPanelState calls in this class.
    m_SlidingUpLayout.setTouchEnabled(false);
    m_SlidingUpLayout.setPanelSlideListener(panelSlideListener);
    m_SlidingUpLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

    // Runs only on a fresh start; after recreation the saved bundle restores the screens instead.
    if (savedInstanceState == null) {
      // The preference is stored as a string. Worked mapping: 2 or 3 become 1, 4 becomes 1, 5
      // becomes 2 and 9 becomes 6; values of 1 or less, including -1 and 0, pass through
      // unchanged.
      int startView = PreferenceUtil.getStringAsInt(activity, "ui_starting_view",
          "1");
      if (startView > 1) {
        // Values 2 and 3 map to the library, higher values are shifted down to fragment ids.
        if (startView < 4) {
          startView = 1;
        } else {
          startView = startView - 3;
        }
      }

      // Starting with now playing: restore a state with the library behind it.  Otherwise, show
      // the desired fragment.
      if (startView == -1) {
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        // Add the library and make sure it's hidden.
        Fragment fragment = createFragment(1);
        // The library is added hidden so that leaving now playing (back target 1) finds it by tag
        // and shows it rather than creating a second one.
        tx.add(R.id.fragment_slot, fragment, getFragmentTag(1));
        tx.hide(fragment);
        tx.commit();

        Bundle bundle = new Bundle();
        bundle.putInt("active_fragment_id", -1);
        bundle.putInt("active_last_fragment_id", 1);
        // The bundle has the same keys that onRestoreState writes, so the restore path performs
        // the now-playing setup: panel expanded, mini controls hidden, indicator in back-arrow
        // form.
        onSaveState(bundle);
      } else {
        switchFragment(startView);
      }
    }

    gestureDetector = new GestureDetector(activity, gestureListener);

    if (Build.VERSION.SDK_INT >= 26) {
      m_MiniControlView.setAccessibilityDelegate(new MiniControlAccessibilityDelegate(this));
    }
  }

  @Override
  public void onDestroy() {
    // Nulls the view fields through the generated injector's reset.
    ButterKnife.reset(this);

    activity = null;

    drawerToggle = null;
    currentFragment = null;
    pendingRunnable = null;

    drawerItemViews = null;
    panelSlideListener = null;
    drawerItemClickListener = null;
    gestureListener = null;
    gestureDetector = null;
  }

  // MainActivity hands its onPause to onResume() and its onResume to onPause(), as TabUIController
  // expects.
  @Override
  public void onResume() {
    // Unregister eventbus
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onPause() {
    // Register eventbus
    EventBus.getDefault().register(this, 10);
  }

  @Override
  public void onStart() {
    // Brings the toggle's indicator in line with whether the drawer is open, which can change
    // while the activity is recreated.
    drawerToggle.syncState();
  }

  // MainActivity hands its saved state to onSaveState() and the state to save to onRestoreState().
  @Override
  public void onSaveState(Bundle savedInstanceState) {
    // When the keys are absent, the defaults give the library as the current screen and the queue
    // as the back target.
    currentFragmentId = savedInstanceState.getInt("active_fragment_id", 1);
    lastFragmentId = savedInstanceState.getInt("active_last_fragment_id", 0);

    String currentTag = getFragmentTag(currentFragmentId);
    FragmentManager fragMan = getFragmentManager();

    // Find the fragment
    if (currentFragmentId == -1) {
      // Now playing
      currentFragment = nowPlayingFragment;
      nowPlayingFragment.onFragmentShown();
    } else {
      currentFragment = fragMan.findFragmentByTag(currentTag);
    }

    // Hide other fragments
    ArrayList<Fragment> hiddenFragments = new ArrayList<>();

    // Covers ids 0 to 6, the ones getFragmentTag knows. For now playing, currentTag is null, so
    // every existing content fragment is hidden.
    for (int it = 0; it <= 6; it++) {
      String tag = getFragmentTag(it);
      if (tag != null) {
        if (!tag.equals(currentTag)) {
          Fragment fragment = fragMan.findFragmentByTag(tag);

          // Add to hidden list, later.
          if (fragment != null) {
            hiddenFragments.add(fragment);
          }
        }
      }
    }

    // A transaction is started only when there is something to hide.
    if (hiddenFragments.size() > 0) {
      FragmentTransaction trans = fragMan.beginTransaction();

      // Batch hide all other fragments
      for (Fragment fragment : hiddenFragments) {
        trans.hide(fragment);
      }

      // Commit
      trans.commit();
    }

    if (currentFragmentId == -1) {
      drawerToggle.setDrawerIndicatorEnabled(false);
      // Set directly, without animation, because the state is being restored rather than navigated
      // to.
      menuIndicator.setProgress(1.0f);
      m_SlidingUpLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
      // While the full now-playing view is shown, the mini controls are made invisible, so they
      // cannot take touches.
      m_MiniControlView.setVisibility(View.INVISIBLE);
      m_NowPlayingView.setVisibility(View.VISIBLE);
    } else {
      m_SlidingUpLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    closeDrawerAndRefresh();
  }

  @Override
  public void onRestoreState(Bundle outState) {
    outState.putInt("active_fragment_id", currentFragmentId);
    outState.putInt("active_last_fragment_id", lastFragmentId);
  }

  @Override
  public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
    // Cleared first so that, while the drawer is open, the menu stays empty instead of keeping
    // stale fragment items.
    menu.clear();

    // If the navigation drawer is not open, show the content options.
    if (!m_DrawerLayout.isDrawerOpen(m_DrawerList)) {
      if (currentFragment != null) {
        currentFragment.onCreateOptionsMenu(menu, inflater);
      }
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected2(MenuItem item) {
    // Handle clicking drawer toggle.
    if (drawerToggle.onOptionsItemSelected(item)) {
      return true;
    }

    // Pass off options event right to current fragment
    return currentFragment.onOptionsItemSelected(item);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back key closes the drawer, or leaves now playing.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (m_DrawerLayout.isDrawerOpen(m_DrawerList)) {
        m_DrawerLayout.closeDrawer(m_DrawerList);
        return true;
      } else if (m_SlidingUpLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
        AnimationUtils.animateIndicator(menuIndicator, false, 500);
        switchFragment(lastFragmentId);
        return true;
      }
    }

    // If the current fragment responds to key events, send it to them.
    if (currentFragment != null) {
      // The cast requires whichever fragment is current, including the now-playing one, to
      // implement MenuCallbacks, otherwise a ClassCastException is thrown.
      return ((MenuCallbacks) currentFragment).onKeyDown(keyCode, event);
    }

    // Didn't handle key.
    return false;
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    drawerToggle.onConfigurationChanged(config);
  }

  @Override
  public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
  }

  // Go to the next screen.
  @Override
  public void onStop() {
    int nextPage;
    // Step order: -1 goes to 0, 0 skips to 2, then 2 to 3 and so on up to 6, 6 goes to 1, and 1
    // goes to now playing (-1). The loader is reset before the switch and asked to resume after
    // it.
    switch (currentFragmentId) {
      case 0:
        nextPage = 2;
        break;
      case 1:
        nextPage = -1;
        break;
      case 6:
        nextPage = 1;
        break;
      default:
        nextPage = currentFragmentId + 1;
        break;
    }

    GMFragmentLoader.getInstance().reset();
    switchFragment(nextPage);
    GMFragmentLoader.getInstance().requestResume();
  }

  /**
   * Ids 7 and 8 leave currentFragmentId unchanged. Any exception is logged and swallowed, so
   * callers never see a failure.
   */
  protected void switchFragment(int position) {
    try {
      if (position == 7) {
        m_DrawerLayout.closeDrawer(m_DrawerList);
        activity.startActivity(new Intent(activity.getApplicationContext(),
            SettingsActivity.class));
      } else if (position == 8) {
        activity.exitApplication();
      } else {
        currentFragmentId = position;
        // Only the panel is expanded here; currentFragment stays the content fragment behind it.
        if (position == -1) {
          // Show now playing fragment
          m_SlidingUpLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
          closeDrawerAndRefresh();
        } else {
          String tag = getFragmentTag(position);
          // For ids without a tag, nothing happens beyond storing the id.
          if (tag != null) {
            FragmentManager fragMan = getFragmentManager();
            FragmentTransaction transaction = fragMan.beginTransaction();

            // The now-playing fragment is not in the content slot, so leaving it means collapsing
            // the panel rather than hiding it through the transaction.
            if (currentFragment == nowPlayingFragment) {
              m_SlidingUpLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (currentFragment != null) {
              // Hide last fragment.
              transaction.hide(currentFragment);
            }

            // Look for the the new fragment.
            currentFragment = fragMan.findFragmentByTag(tag);

            // Set only when an existing fragment is shown again; a newly added fragment gets no
            // notify call here.
            boolean refreshData = false;
            if (currentFragment == null) {
              // Fragment doesn't exist, make a new one with the tag ID.
              currentFragment = createFragment(position);
              transaction.add(R.id.fragment_slot, currentFragment, tag);

              // Pause the fragment loader.
              GMFragmentLoader.getInstance().requestPause();

              // Store pending task for the new fragment.
              pendingRunnable = new DrawerRefreshTask(this);
            } else {
              // Show the fragment.
              transaction.show(currentFragment);

              refreshData = true;
            }

            transaction.commit();

            // notifySearchFragment acts only when the fragment just shown is the search fragment.
            if (refreshData) {
              // Notify the shown fragment.
              notifySearchFragment();
            }

            closeDrawerAndRefresh();
          }
        }
      }
    } catch (Exception e) {
      Logger.log("DrawerUIControl", e);
    }
  }

  /**
   * Shared by every switch path, so the options menu, title and drawer highlight always follow
   * currentFragmentId.
   */
  final void closeDrawerAndRefresh() {
    m_DrawerLayout.closeDrawer(m_DrawerList);

    // Invalidate options menu
    activity.invalidateOptionsMenu();

    // Update title
    updateTitle();

    // Update drawer item colors
    updateDrawerItemColors();
  }

  /**
   * The tag is the fragment's class name, so each content class can exist at most once in the
   * slot. Ids outside 0 to 6 give null.
   */
  private String getFragmentTag(int position) {
    Class<?> fragmentClass = null;
    switch (position) {
      case 0:
        fragmentClass = QueueFragment.class;
        break;
      case 1:
        fragmentClass = LibraryFragment.class;
        break;
      case 2:
        fragmentClass = BrowserFragment.class;
        break;
      case 3:
        fragmentClass = PlaylistsFragment.class;
        break;
      case 4:
        fragmentClass = SmartPlaylistsFragment.class;
        break;
      case 5:
        fragmentClass = SearchFragment.class;
        break;
      case 6:
        fragmentClass = EffectsFragment.class;
        break;
    }
    return (fragmentClass != null) ? fragmentClass.getName() : null;
  }

  final FragmentManager getFragmentManager() {
    return activity.getSupportFragmentManager();
  }

  /**
   * Uses the same id-to-class table as getFragmentTag and returns null for other ids;
   * switchFragment calls it only after a non-null tag.
   */
  private Fragment createFragment(int position) {
    Fragment fragment = null;
    switch (position) {
      case 0:
        fragment = new QueueFragment();
        break;
      case 1:
        fragment = new LibraryFragment();
        break;
      case 2:
        fragment = new BrowserFragment();
        break;
      case 3:
        fragment = new PlaylistsFragment();
        break;
      case 4:
        fragment = new SmartPlaylistsFragment();
        break;
      case 5:
        fragment = new SearchFragment();
        break;
      case 6:
        fragment = new EffectsFragment();
        break;
    }
    return fragment;
  }

  final void notifySearchFragment() {
    if ((currentFragment != null) && (currentFragment instanceof SearchFragment)) {
      ((SearchFragment) currentFragment).onFragmentShown();
    }
  }

  /**
   * Ids without a case, such as 7, keep -1 and get an empty title through the check against 0
   * below.
   */
  final void updateTitle() {
    int currentTitleId = -1;
    switch (currentFragmentId) {
      case -1:
        currentTitleId = R.string.nowplaying;
        break;
      case 0:
        currentTitleId = R.string.queue;
        break;
      case 1:
        currentTitleId = R.string.library;
        break;
      case 2:
        currentTitleId = R.string.folder;
        break;
      case 3:
        currentTitleId = R.string.playlist;
        break;
      case 4:
        currentTitleId = R.string.smart;
        break;
      case 5:
        currentTitleId = R.string.search;
        break;
      case 6:
        currentTitleId = R.string.effects;
        break;
    }

    // Update action bar
    String frameTitle = (currentTitleId > 0) ? activity.getString(currentTitleId) : "";
    activity.getSupportActionBar().setTitle(frameTitle);
  }

  /**
   * Expects drawerItemViews to be filled by setupDrawerItems. Each icon of items 0 to 6 is
   * retinted from its current drawable; the settings and exit items are not recolored.
   */
  private void updateDrawerItemColors() {
    Theme theme = ThemeManager.getInstance().getTheme();
    final int selectedColor = theme.getHighlightColor();
    final int normalColor = theme.getIconButtonTint();

    for (int it = 0; it <= 6; it++) {
      View view = drawerItemViews[it];
      ImageView imageView = ButterKnife.findById(view, R.id.drawer_list_item_icon);
      TextView titleView = ButterKnife.findById(view, R.id.drawer_list_item_title);

      if (currentFragmentId == it) {
        imageView.setImageDrawable(ThemeHelper.tintDrawable(imageView.getDrawable(), selectedColor));
        titleView.setTextColor(selectedColor);
      } else {
        imageView.setImageDrawable(ThemeHelper.tintDrawable(imageView.getDrawable(), normalColor));
        titleView.setTextColor(defaultTextColor);
      }
    }
  }

  protected void onClickMiniPlayPause() {
    // Send play/pause event
    ObjectEvent.post(3);
  }

  protected void onClickMiniNext() {
    // Send next event
    ObjectEvent.post(4);
  }

  protected void onClickMiniPrevious() {
    // Send previous event
    ObjectEvent.post(5);
  }

  /**
   * Returns false once onDestroy has cleared the detector, so late touches are ignored.
   */
  public boolean onGestureAreaTouch(View view, MotionEvent event) {
    if (gestureDetector != null) {
      return gestureDetector.onTouchEvent(event);
    } else {
      return false;
    }
  }

  /**
   * Items are added in order 0 to 6, then a separator (-2), then settings (7) and exit (8), and
   * the container shows them in that order.
   */
  private void setupDrawerItems() {
    m_DrawerList.setBackgroundColor(ThemeManager.getInstance().getTheme().getBackgroundColor());

    drawerItemViews = new View[7];

    for (int it = 0; it <= 6; it++) {
      addDrawerItem(it);
    }

    addDrawerItem(-2);

    addDrawerItem(7);
    addDrawerItem(8);

    updateDrawerItemColors();
  }

  private void addDrawerItem(int id) {
    // A negative id adds a separator, which gets no tag, no click listener and no slot in
    // drawerItemViews.
    boolean separator = id < 0;
    View view;
    if (separator) {
      view = ThemeHelper.inflate(activity,
          R.layout.listitem_drawer_separator, m_DrawerListContainer, false);
    } else {
      view = ThemeHelper.inflate(activity,
          R.layout.listitem_drawer_nav, m_DrawerListContainer, false);

      final ImageView iconView = ButterKnife.findById(view, R.id.drawer_list_item_icon);
      final TextView titleView = ButterKnife.findById(view, R.id.drawer_list_item_title);

      Resources res = activity.getResources();

      iconView.setImageDrawable(ThemeManager.getInstance().getTheme()
          .tintDrawable(1, res.getDrawable(iconResIds[id]), true));
      titleView.setText(titleResIds[id]);

      // Only ids 0 to 6 get slots in the seven-element array. Ids 7 and 8 set defaultTextColor
      // instead, and id 8, added last, supplies the final value.
      if (id <= 6) {
        drawerItemViews[id] = view;
      } else {
        defaultTextColor = titleView.getCurrentTextColor();
      }

      // The id is kept as the view tag, and every item shares one click listener.
      view.setTag(id);
      view.setOnClickListener(drawerItemClickListener);
      view.setClickable(true);
    }

    m_DrawerListContainer.addView(view);
  }

  public void onEventMainThread(SelectionEvent selectionEvent) {
    final int state = selectionEvent.getSelection();
    // State 2 shows the pause image and any other value shows the play image. Since lastPlayState
    // starts at 0, a first event of 0 changes nothing.
    if (state != lastPlayState) {
      lastPlayState = state;
      if (state == 2) {
        ViewUtil.setImageSafe(m_PlayPauseButton,
            ThemeHelper.getThemeDrawable(activity, R.attr.mediaButtonPauseDrawable));
      } else {
        ViewUtil.setImageSafe(m_PlayPauseButton,
            ThemeHelper.getThemeDrawable(activity, R.attr.mediaButtonPlayDrawable));
      }
    }
  }

  // Called when a track has changed
  public void onEventBackgroundThread(SongEvent event) {
    currentTrack = event.getSong();

    updateAlbumArt(false);
    updateMiniPlayerText();
  }

  /**
   * Without force: a new non-null key that differs from lastArtPath loads that art; a null key
   * when lastArtPath is non-null loads the default art; otherwise nothing happens. Example: last
   * "a", key "a" returns early; key null and last null also returns. force skips this comparison.
   */
  private void updateAlbumArt(boolean force) {
    if (currentTrack == null) {
      return;
    }

    String filePath = AlbumArtFinder.getStoredAlbumArtPath(activity, currentTrack);

    ArtSource albumArtSource =
        new ArtSource(activity, filePath, currentTrack);

    String loaderKey = albumArtSource.getRawKey();

    if (!force) {
      if ((loaderKey != null) && !loaderKey.equals(lastArtPath)) {
        // artwork changed
      } else if ((lastArtPath != null) && (loaderKey == null)) {
        // had artwork, but doesn't anymore
      } else {
        // no change
        return;
      }
    }

    // Recorded before the UI task runs, so a following event with the same key returns early.
    lastArtPath = loaderKey;

    // Load new path
    if (loaderKey != null) {
      activity.runOnUiThread(new AlbumArtUpdateTask(this, albumArtSource));
    } else {
      activity.runOnUiThread(new DefaultAlbumArtTask(this));
    }
  }

  private void updateMiniPlayerText() {
    Tag tag;
    String miniTrackText = "";
    String miniArtistAlbumText = "";

    if (currentTrack != null) {
      // A loaded track supplies its own title and artist; otherwise both are parsed from the
      // track's string form through Tag. A null track leaves both texts empty.
      if (currentTrack.isLoaded()) {
        miniTrackText = currentTrack.getTitle();
        miniArtistAlbumText = currentTrack.getArtist();
      } else {
        tag = new Tag(currentTrack.toString());
        miniTrackText = tag.getTrackName();
        miniArtistAlbumText = tag.getArtist();
      }
    }

    activity.runOnUiThread(
        new MiniTextUpdater(this, miniTrackText, miniArtistAlbumText));
  }

  /**
   * Forced, so the art reloads even when its key has not changed.
   */
  public void onEventBackgroundThread(NowPlayingTextEvent event) {
    // Album art refresh
    updateAlbumArt(true);
  }

  public void onEventBackgroundThread(SongTableEvent event) {
    // Album art refresh
    updateAlbumArt(false);
  }

  public void onEventMainThread(BundleEvent bundleEvent) {
    // Delivery is not cancelled: EventBus allows that only in onEvent on the posting thread, and the
    // lower-priority subscribers act on codes 1-4 only.
    switch (bundleEvent.getCode()) {
      // Codes map to screen ids: 0 expands now playing, 1 to 3 go to 1, 4 to 2, 5 to 0, 6 to 3, 7
      // to 4, 8 to 5 and 9 to 6. Other codes do nothing.
      case 0:
        showNowPlaying();
        break;
      case 1:
      case 2:
      case 3:
        switchFragment(1);
        break;
      case 4:
        switchFragment(2);
        break;
      case 5:
        switchFragment(0);
        break;
      case 6:
        switchFragment(3);
        break;
      case 7:
        switchFragment(4);
        break;
      case 8:
        switchFragment(5);
        if (m_NowPlayingView != null) {
          // Posted to the view's message queue, so it runs after this handler and the switch have
          // returned.
          m_NowPlayingView.post(new DrawerReloadTask(this));
        }
        break;
      case 9:
        switchFragment(6);
        break;
    }
  }

  /**
   * Unlike switchFragment(-1), this leaves currentFragmentId, the title and the drawer highlight
   * unchanged, and animates the indicator instead of setting it.
   */
  final void showNowPlaying() {
    // Show now playing fragment
    m_SlidingUpLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    drawerToggle.setDrawerIndicatorEnabled(false);
    AnimationUtils.animateIndicator(menuIndicator, true, 500);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
  }
}
