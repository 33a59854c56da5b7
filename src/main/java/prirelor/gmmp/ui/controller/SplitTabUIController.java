/*
 * Tab controller for a split screen that places a now playing pane beside or above the tab
 * ViewPager, each taking half the space. setupLayout builds the quick nav container, the pager and
 * the pane, then adds a SplitNowPlayingFragment to the pane unless the fragment manager already
 * holds one there. Menu creation and item selection go to that pane fragment. A change of quick
 * nav location rebuilds the wrapper that holds pane and pager together. releaseViews removes the
 * pane fragment and wrapper before the base class releases its own views.
 */
package prirelor.gmmp.ui.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.fragments.EffectsFragment;
import prirelor.gmmp.fragments.split.SplitAlbumsFragment;
import prirelor.gmmp.fragments.split.SplitArtistsFragment;
import prirelor.gmmp.fragments.split.SplitBrowserFragment;
import prirelor.gmmp.fragments.split.SplitGenresFragment;
import prirelor.gmmp.fragments.split.SplitNowPlayingFragment;
import prirelor.gmmp.fragments.split.SplitPlaylistsFragment;
import prirelor.gmmp.fragments.split.SplitQueueFragment;
import prirelor.gmmp.fragments.split.SplitSearchFragment;
import prirelor.gmmp.fragments.split.SplitSmartFragment;
import prirelor.gmmp.fragments.split.SplitSongsFragment;
import prirelor.gmmp.util.DeviceUtils;

import java.util.Iterator;

public class SplitTabUIController extends TabUIController {
    /**
     * Half-weight params for the pager. setupPaneLayout creates them, and addViewPagerToContainer
     * applies them, so the pane layout must be set up before the pager is added.
     */
    LinearLayout.LayoutParams contentLayoutParams;
    private FrameLayout nowPlayingPane;
    /**
     * Non-null only for quick nav locations 1, 2 and 3. In those cases pane and pager go into this
     * wrapper, and the wrapper goes into tabContainer.
     */
    private LinearLayout wrapperLayout;

    @Override
    public boolean onCreateOptionsMenu(MenuInflater menuInflater, Menu menu) {
        // The menu is rebuilt from scratch each time: the pane fragment's items first, then
        // menu_main, with the split mode item given its "on" icon.
        menu.clear();
        Fragment findFragmentById = this.activity.getSupportFragmentManager().findFragmentById(R.id.now_playing_pane_id);
        if (findFragmentById != null) {
            findFragmentById.onCreateOptionsMenu(menu, menuInflater);
        }
        menuInflater.inflate(R.menu.menu_main, menu);
        MenuItem findItem = menu.findItem(R.id.menu_split_mode);
        if (findItem != null) {
            findItem.setIcon(R.drawable.gm__ic_material_tb_split_on);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected2(MenuItem menuItem) {
        Fragment findFragmentById = this.activity.getSupportFragmentManager().findFragmentById(R.id.now_playing_pane_id);
        // Only the pane fragment sees the selection, so with an empty pane nothing is handled
        // here.
        return findFragmentById != null && findFragmentById.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void releaseViews() {
        // The pane fragment is found through the pane's id, so it is removed before the pane and
        // wrapper references are dropped.
        removeNowPlayingFragment();
        this.nowPlayingPane = null;
        if (this.wrapperLayout != null) {
            // Detaching the children frees the pane and pager from this parent, since a view with
            // a parent cannot be added to another.
            this.wrapperLayout.removeAllViews();
        }
        this.wrapperLayout = null;
        super.releaseViews();
    }

    @Override
    protected void addViewPagerToContainer() {
        // Without a wrapper, pane and pager go straight into tabContainer.
        this.viewPager.setLayoutParams(this.contentLayoutParams);
        if (this.wrapperLayout == null) {
            this.tabContainer.addView(this.nowPlayingPane);
            this.tabContainer.addView(this.viewPager);
            return;
        }
        // The pane is added before the pager, so in the wrapper it sits on top in portrait and on
        // the left in landscape.
        this.wrapperLayout.addView(this.nowPlayingPane);
        this.wrapperLayout.addView(this.viewPager);
        this.tabContainer.addView(this.wrapperLayout);
    }

    @Override
    protected void setupLayout() {
        // setupViewPager must run before setupPaneLayout, which sets the pager's background and
        // padding and builds contentLayoutParams.
        setupQuickNavContainer();
        setupViewPager();
        setupPaneLayout();
        rebuildTabs(false);
        applyQuickNavLayout();
        // The lookup keeps a fragment the manager already holds, such as one it restored, from
        // being added to the pane a second time.
        if (this.activity.getSupportFragmentManager().findFragmentById(R.id.now_playing_pane_id) == null) {
            SplitNowPlayingFragment splitNowPlayingFragment = new SplitNowPlayingFragment();
            splitNowPlayingFragment.onFragmentShown();
            FragmentTransaction beginTransaction = this.activity.getSupportFragmentManager().beginTransaction();
            beginTransaction.add(R.id.now_playing_pane_id, splitNowPlayingFragment);
            beginTransaction.commit();
        }
    }

    private void setupPaneLayout() {
        // Location 1 gets a full-width wrapper taking the remaining height (-1 is MATCH_PARENT,
        // with zero height and weight 1). Locations 2 and 3 get a full-height wrapper taking the
        // remaining width.
        switch (getQuickNavLocation()) {
            case 1:
                this.wrapperLayout = new LinearLayout(this.activity);
                this.wrapperLayout.setWeightSum(1.0f);
                this.wrapperLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
                break;
            case 2:
            case 3:
                this.wrapperLayout = new LinearLayout(this.activity);
                this.wrapperLayout.setWeightSum(1.0f);
                this.wrapperLayout.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f));
                break;
        }
        this.nowPlayingPane = new FrameLayout(this.activity);
        if (DeviceUtils.isPortrait(this.activity)) {
            // Portrait gives pane and pager zero height with weight 0.5 each, so within a weight
            // sum of 1.0 each gets half the height. Landscape splits the width the same way.
            this.nowPlayingPane.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 0.5f));
            this.contentLayoutParams = new LinearLayout.LayoutParams(-1, 0, 0.5f);
            this.viewPager.setBackgroundResource(R.drawable.tab_indicator_bottom);
            // Only the pager edge that faces the pane gets 1 dp of padding (the top here, the left
            // in landscape), and its other paddings are kept.
            this.viewPager.setPadding(this.viewPager.getPaddingLeft(), DeviceUtils.dpToPx(this.activity, 1), this.viewPager.getPaddingRight(), this.viewPager.getPaddingBottom());
            if (this.wrapperLayout != null) {
                // 1 is LinearLayout.VERTICAL, and 0 in the landscape branch is HORIZONTAL,
                // matching how pane and pager are stacked.
                this.wrapperLayout.setOrientation(1);
            }
        } else {
            this.viewPager.setBackgroundResource(R.drawable.tab_indicator_right);
            this.viewPager.setPadding(DeviceUtils.dpToPx(this.activity, 1), this.viewPager.getPaddingTop(), this.viewPager.getPaddingRight(), this.viewPager.getPaddingBottom());
            this.nowPlayingPane.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 0.5f));
            this.contentLayoutParams = new LinearLayout.LayoutParams(0, -1, 0.5f);
            if (this.wrapperLayout != null) {
                this.wrapperLayout.setOrientation(0);
            }
        }
        // This id is what setupLayout, the menu methods and removeNowPlayingFragment pass to
        // findFragmentById to reach the pane's fragment.
        this.nowPlayingPane.setId(R.id.now_playing_pane_id);
    }

    @Override
    protected void applyQuickNavLayout() {
        super.applyQuickNavLayout();
        this.activity.setTitle(R.string.queue);
    }

    @Override
    protected void populateTabs() {
        // Each quick nav entry, an index from 0 to 9, selects a split fragment class and a default
        // title string. The page name comes from getQuickNavName given that default.
        Iterator it = getQuickNavOrder().iterator();
        while (it.hasNext()) {
            Integer num = (Integer) it.next();
            int i = 0;
            Class cls = null;
            switch (num.intValue()) {
                case 0:
                    cls = SplitQueueFragment.class;
                    i = R.string.queue;
                    break;
                case 1:
                    cls = SplitArtistsFragment.class;
                    i = R.string.artist;
                    break;
                case 2:
                    cls = SplitAlbumsFragment.class;
                    i = R.string.album;
                    break;
                case 3:
                    cls = SplitGenresFragment.class;
                    i = R.string.genre;
                    break;
                case 4:
                    cls = SplitSongsFragment.class;
                    i = R.string.song;
                    break;
                case 5:
                    cls = SplitBrowserFragment.class;
                    i = R.string.folder;
                    break;
                case 6:
                    cls = SplitPlaylistsFragment.class;
                    i = R.string.playlists;
                    break;
                case 7:
                    cls = SplitSmartFragment.class;
                    i = R.string.smart;
                    break;
                case 8:
                    cls = EffectsFragment.class;
                    i = R.string.effects;
                    break;
                case 9:
                    cls = SplitSearchFragment.class;
                    i = R.string.search;
                    break;
            }
            // Pages are added in getQuickNavOrder's order, each with 0 as the last addPage
            // argument.
            this.pagerAdapter.addPage(getQuickNavName(num.intValue(), this.activity.getString(i)), cls, 0);
        }
    }

    @Override
    protected void onQuickNavLocationChangedCleanup() {
        // Old children are detached first so pane and pager can join the new wrapper. Unlike
        // setupPaneLayout, any other location sets the wrapper to null, so both views go straight
        // into tabContainer.
        if (this.wrapperLayout != null) {
            this.wrapperLayout.removeAllViews();
        }
        switch (getQuickNavLocation()) {
            case 1:
                this.wrapperLayout = new LinearLayout(this.activity);
                this.wrapperLayout.setWeightSum(1.0f);
                this.wrapperLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
                break;
            case 2:
            case 3:
                this.wrapperLayout = new LinearLayout(this.activity);
                this.wrapperLayout.setWeightSum(1.0f);
                this.wrapperLayout.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f));
                break;
            default:
                this.wrapperLayout = null;
                break;
        }
        if (this.wrapperLayout != null) {
            // The new wrapper gets the same orientation rule as setupPaneLayout: vertical in
            // portrait, horizontal in landscape.
            if (DeviceUtils.isPortrait(this.activity)) {
                this.wrapperLayout.setOrientation(1);
            } else {
                this.wrapperLayout.setOrientation(0);
            }
        }
        super.onQuickNavLocationChangedCleanup();
    }

    @Override
    protected Class getFragmentClass(int i) {
        // -1 is the now playing fragment, and 0 to 9 match the indexes used in populateTabs. Any
        // other index gives null, which NavigationTask treats as nothing to navigate to.
        switch (i) {
            case -1:
                return SplitNowPlayingFragment.class;
            case 0:
                return SplitQueueFragment.class;
            case 1:
                return SplitArtistsFragment.class;
            case 2:
                return SplitAlbumsFragment.class;
            case 3:
                return SplitGenresFragment.class;
            case 4:
                return SplitSongsFragment.class;
            case 5:
                return SplitBrowserFragment.class;
            case 6:
                return SplitPlaylistsFragment.class;
            case 7:
                return SplitSmartFragment.class;
            case 8:
                return EffectsFragment.class;
            case 9:
                return SplitSearchFragment.class;
            default:
                return null;
        }
    }

    private void removeNowPlayingFragment() {
        Fragment findFragmentById = this.activity.getSupportFragmentManager().findFragmentById(R.id.now_playing_pane_id);
        // With no fragment in the pane there is nothing to remove, and no transaction is started.
        if (findFragmentById != null) {
            FragmentTransaction beginTransaction = this.activity.getSupportFragmentManager().beginTransaction();
            beginTransaction.remove(findFragmentById);
            beginTransaction.commit();
        }
    }

    @Override
    protected float getQuickNavWeight() {
        return 0.5f;
    }

    @Override
    protected boolean allowNowPlayingBack() {
        return false;
    }
}
