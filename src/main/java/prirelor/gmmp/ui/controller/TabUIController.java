/*
 * Runs the main screen as a ViewPager of fragment pages plus a configurable quick-navigation
 * indicator. onCreate reads preferences, inflates the layout, builds the container, pager, adapter
 * and indicator, then opens the starting page. The bar location, read separately for portrait and
 * landscape, puts the indicator in the action bar (0), below the pager (1), left (2), right (3) or
 * nowhere (4); preference changes rebuild the adapter and layout. Page changes reach
 * onPageSelected, which hides and shows fragments, sets the title and records visits in a capped
 * history that goBack walks. Fragments are looked up by pager position and cast to ActivityHost
 * for keys, menus and intents.
 */
package prirelor.gmmp.ui.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.StyledTabPageIndicator;
import com.viewpagerindicator.VertTabPageIndicator;

import de.greenrobot.event.EventBus;

import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.adapters.MainPagerAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.BackgroundManager;
import prirelor.gmmp.events.BundleEvent;
import prirelor.gmmp.fragments.ActivityHost;
import prirelor.gmmp.fragments.AlbumFragment;
import prirelor.gmmp.fragments.BrowserFragment;
import prirelor.gmmp.fragments.EffectsFragment;
import prirelor.gmmp.fragments.GenreFragment;
import prirelor.gmmp.fragments.NowPlayingFragment;
import prirelor.gmmp.fragments.PlaylistsFragment;
import prirelor.gmmp.fragments.QueueFragment;
import prirelor.gmmp.fragments.SearchFragment;
import prirelor.gmmp.fragments.SmartPlaylistsFragment;
import prirelor.gmmp.fragments.SongFragment;
import prirelor.gmmp.fragments.ViewArtistFragment;
import prirelor.gmmp.fragments.ViewOrderFragment;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.util.CompatibilityUtil;
import prirelor.gmmp.util.DeviceUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.views.DurationScroller;
import prirelor.gmmp.views.MultiSelectListPreference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

public class TabUIController extends BaseUIController implements ViewPager.OnPageChangeListener {
	/**
	 * The three injected views are filled by ButterKnife.inject in onCreate and nulled by
	 * ButterKnife.reset in onDestroy.
	 */
	@InjectView(R.id.main_layout)
	LinearLayout m_MasterLayout;

    @InjectView(R.id.main_background_image)
    ImageView m_BackgroundImage;

    @InjectView(R.id.main_background_image_crossfade)
    ImageView m_BackgroundImageCrossfade;

   // not bound to butterknife
    protected MainActivity activity;
    protected ViewPager	viewPager;
    private PageIndicator pageIndicator;
    protected MainPagerAdapter pagerAdapter;
    protected LinearLayout	tabContainer;
    /**
     * Position last reported to onPageSelected. It starts at 0, where populateTabs always places
     * Now Playing.
     */
    private int currentPosition = 0;
    /**
     * The indicator treated as a scroll view when it sits beside the pager (locations 1 to 3); it
     * is never assigned in the action-bar layouts.
     */
    private FrameLayout quickNavView;
    /**
     * Stays null if the reflective swap in setupViewPager fails, which is why the transitions
     * preference handler checks it.
     */
    DurationScroller viewPagerScroller;
    /**
     * Holds -1 until the first rebuildTabs, so that build can never be treated as a same-location
     * rotation.
     */
    private int lastQuickNavPosition = -1;

    /**
     * Integer ids of the quick-nav pages the user enabled; loadEnabledViews refills it.
     */
    private HashSet enabledViews;

	/**
	 * Classes of recently shown pages with the newest on top. Consecutive repeats are never stored
	 * and it holds at most 10 entries.
	 */
	private Stack backStack;
    /**
     * Swipe preference, default true; onPreferenceChanged reads it again when it changes.
     */
    boolean swipeNavigation;

	@Override
	public void onCreate(MainActivity activity, Bundle state){
        this.activity = activity;

        enabledViews = new HashSet();
       // Enabled views must be loaded before setupLayout, because populateTabs builds the pages
       // from them through getQuickNavOrder.
       loadEnabledViews(PreferenceUtil.getString(activity, "ui_quicknav_enabled_views4", "0,1,2,3,4,5,6,7,9,8"));

		backStack = new Stack();

		// The content view must exist before injection, since the Finder searches the activity's
		// views for the ids.
		activity.setContentView(R.layout.activity_main);
        ButterKnife.inject(this, this.activity);

        swipeNavigation = PreferenceUtil.getBoolean(activity, "ui_swipe_navigation", true);

        setupLayout();

        // The background manager gets the two image views only after injection has filled them.
        BackgroundManager.getInstance().attach(this.activity, m_BackgroundImage, m_BackgroundImageCrossfade);

		// With the default "-1", getFragmentClass selects NowPlayingFragment as the first page
		// shown.
		showFragment(getFragmentClass(PreferenceUtil.getStringAsInt(this.activity, "ui_starting_view", "-1")));
	}

    @Override
	public void onDestroy(){
		// Any exception during teardown is logged, so the activity reference below is still
		// cleared.
		try{
            ButterKnife.reset(this);
			this.releaseViews();

            this.tabContainer.removeAllViews();
        	if (quickNavView!=null) {quickNavView.removeAllViews();}
        	viewPager.removeAllViews();	
        	
        	tabContainer = null;
        	quickNavView = null;
        	
        	if (this.pageIndicator != null){
	        	this.pageIndicator.setOnPageChangeListener(null);
        	}
        	this.pageIndicator = null;
        	
        	this.viewPager = null;
	        	
        	this.viewPagerScroller = null;

            m_BackgroundImage = null;
		}catch(Exception ex){
            Logger.logException("TabUIController", ex);
		}

        activity = null;
	}

    @Override
	public void onResume(){
		EventBus.getDefault().unregister(this);
	}

    @Override
	public void onPause(){
        // Priority 10 lets this subscriber see a BundleEvent before lower-priority subscribers,
        // which is what allows onEvent to cancel further delivery.
        EventBus.getDefault().register(this, 10);
	}

    @Override
	public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
		// Clearing first keeps items from an earlier fragment from piling up. The current fragment
		// adds its items before the main menu is inflated.
		menu.clear();

		Fragment currentFragment = this.getCurrentFragment();
		if (currentFragment != null){
			currentFragment.onCreateOptionsMenu(menu, inflater);
		}

		inflater.inflate(R.menu.menu_main, menu);

        MenuItem splitModeItem = menu.findItem(R.id.menu_split_mode);
        if (splitModeItem != null) {
            splitModeItem.setIcon(R.drawable.gm__ic_material_tb_split_off);
        }

        return true;
	}

    @Override
	public boolean onOptionsItemSelected2(MenuItem item) {
		// Delegates straight to the fragment at the pager's current position.
		return this.getCurrentFragment().onOptionsItemSelected(item);
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each page fragment is expected to implement ActivityHost. It gets the first chance at
		// the key, and a true result ends handling here.
		ActivityHost ap = (ActivityHost) this.getCurrentFragment();
		if (ap != null){
			if (ap.onKeyDown(keyCode, event)){
				return true;
			}
		}else{
            Logger.error("TabUIController", "Fragment is null");
		}

		if (keyCode == KeyEvent.KEYCODE_BACK){
			// With alternative back enabled, back walks the visit history. A false result from
			// goBack lets the key fall through to default handling.
			if (PreferenceUtil.getBoolean(activity, "gen_alt_back_support", false)) {
				return goBack();
			}else{
				// Otherwise back from any other page jumps to Now Playing and is consumed; from
				// Now Playing itself the method returns false.
				if (allowNowPlayingBack()){
					if (this.pagerAdapter.getPageClass(this.viewPager.getCurrentItem()) != NowPlayingFragment.class){
						this.showFragment(NowPlayingFragment.class);
						return true;
					}
				}
			}
		}else if (keyCode == KeyEvent.KEYCODE_SEARCH){
			// Id 9 maps to SearchFragment in getFragmentClass.
			showFragment(getFragmentClass(9));
			return true;
		}
		
		return false;
	}

    @Override
	public void onPrepareOptionsMenu(Menu menu) {
		ActivityHost ap = (ActivityHost) this.getCurrentFragment();
		if (ap != null){
			ap.setMenu(menu);
		}else{
            Logger.error("TabUIController", "Fragment is null");
		}
	}

	public Fragment getCurrentFragment(){
		return this.getFragmentAt(this.viewPager.getCurrentItem());
	}
	
	private Fragment getFragmentAt(int pos){
		// Finds the page fragment by a tag made of a fixed prefix plus the position; the fragment
		// manager returns null if no fragment has that tag.
		return this.activity.getSupportFragmentManager().findFragmentByTag("android:switcher:2131230863:" + pos);
	}

	@Override
	public void onPreferenceChanged(SharedPreferences prefs, String key) {
		// Either location key, portrait or landscape, triggers a full container cleanup and
		// relayout.
		if (key.equals("gen_quicknav_location") || key.equals("ui_quicknav_landscape_location2")){
            onQuickNavLocationChangedCleanup();
		}else if (key.equals("ui_quicknav_enabled_views4")){
           // The set is reloaded before rebuilding, because populateTabs reads it through
           // getQuickNavOrder.
           loadEnabledViews(prefs.getString("ui_quicknav_enabled_views4", "0,1,2,3,4,5,6,7,9,8"));
            // Passing true keeps the current indicator and only restyles it, as long as the
            // location is unchanged.
            rebuildTabs(true);
		}else if (key.equals("ui_quicknav_view_order2") || key.startsWith("ui_quicknav_name_")){
            rebuildTabs(true);
		}else if (key.equals("ui_enable_transitions")){
		    if (this.viewPagerScroller != null){
	            if (prefs.getBoolean("ui_enable_transitions", true)){
			    	 viewPagerScroller.setDuration(1000);
	           }else{
		            viewPagerScroller.setDuration(0);
	           }
		    }
		}else if (key.equals("ui_swipe_navigation")){
			// This guard stops a preference change that arrives after onDestroy from reading a
			// null activity.
			if (this.activity != null){
				this.swipeNavigation = PreferenceUtil.getBoolean(activity, "ui_swipe_navigation", true);
			}
		}    
	}
	
	@Override
	public void onStop() {
		// move to the next page, wrapping around to the first one
		int next = this.viewPager.getCurrentItem() + 1;
		// Example: with 11 pages and current item 10, next becomes 11, which equals the count, so
		// the pager wraps to 0.
		if (next == this.viewPager.getAdapter().getCount()){
			next = 0;
		}
		
		this.viewPager.setCurrentItem(next, true);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

	}

    public void onPageScrollStateChanged(int state){
		
	}

    @Override
	public void onPageSelected(int position) {
		int lastPosition = this.currentPosition;
		this.currentPosition = position;
		
		// The menu is rebuilt on every selection, because its items come from the fragment at the
		// selected position.
		this.activity.invalidateOptionsMenu();
		
		// Hiding, showing, titling and visit recording happen only when the position really
		// changes.
		if (lastPosition != this.currentPosition){
			// deactivate previous fragment
			ActivityHost ap = (ActivityHost) this.getFragmentAt(lastPosition);
			if (ap != null){
				ap.onFragmentHidden();
			}
			
			// activate current fragment
			ap = (ActivityHost) this.getFragmentAt(this.currentPosition);
			// The new page is shown, titled and recorded only if its fragment is found by tag.
			if (ap != null){
				ap.onFragmentShown();
				
				// Set Activity Title
				String title = ap.getTitle();				 
				this.activity.setTitle(title);

				// Record visit
				this.recordVisit(ap.getClass());
			}
		}	
	}
    /**
     * Pushes the class unless it is already on top, so reselecting the same page adds nothing.
     * Past 10 entries the oldest, at index 0 at the bottom of the Stack, is dropped. Example: with
     * 10 entries a new class makes 11, and removing the bottom one leaves 10.
     */
    private void recordVisit(Class fragment){
        if (this.backStack.empty()){
            this.backStack.push(fragment);
        }else{
            if (!fragment.equals(this.backStack.peek())){
                this.backStack.push(fragment);
            }
        }
        if (backStack.size() > 10){
            backStack.remove(0);
        }
    }

	protected void addViewPagerToContainer(){
		// Protected hook, so a subclass can place the pager differently inside the container.
		this.tabContainer.addView(this.viewPager);
	}

    /**
     * Adds a tab container that fills the vertical master layout (weight 1 of a sum of 1).
     * applyQuickNavLayout later sets the container's orientation and children.
     */
    protected void setupQuickNavContainer() {
        // Main Layout
    	this.m_MasterLayout.setOrientation(LinearLayout.VERTICAL);

    	// Create Tab Holder
    	this.tabContainer = new LinearLayout(this.activity.getApplicationContext());
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	params.weight = 1;
    	this.tabContainer.setWeightSum(1);
    	this.tabContainer.setLayoutParams(params);
    	
    	this.m_MasterLayout.setWeightSum(1);
    	this.m_MasterLayout.addView(this.tabContainer);
    }
    
    protected void setupViewPager(){
		// Create ViewPager
		this.viewPager = new TabPager(this, this.activity);
        this.viewPager.setId(R.id.fragment_main_id);
        // Now Playing plus the default ids 0 to 9 make 11 pages, so a limit of 14 keeps every page
        // created and reachable through getFragmentAt.
        this.viewPager.setOffscreenPageLimit(14);
        
        // attempt to change the animation
        try {
	        java.lang.reflect.Field mScroller;
	        // Replaces ViewPager's private mScroller field with a DurationScroller so the
	        // page-change animation length follows the transitions preference. If the field cannot
	        // be found or set, the exception is logged and the pager keeps its own scroller.
	        mScroller = ViewPager.class.getDeclaredField("mScroller");
	        mScroller.setAccessible(true);
	        this.viewPagerScroller = new DurationScroller(this.viewPager.getContext());
	        if (PreferenceUtil.getBoolean(this.activity, "ui_enable_transitions", true)){
	        	viewPagerScroller.setDuration(1000);
	        }else{
	        	viewPagerScroller.setDuration(0);
	        }
	        mScroller.set(this.viewPager, viewPagerScroller);
        }catch (Exception ex) {
            Logger.logException("TabUIController", ex);
        }
	}
    
    /**
     * Order matters here. The container must exist before the pager is added to it. rebuildTabs
     * needs the pager to attach the adapter and indicator. applyQuickNavLayout then places that
     * indicator.
     */
    protected void setupLayout(){
		setupQuickNavContainer();
		setupViewPager();

		rebuildTabs(false);
		applyQuickNavLayout();
    }
	
	/**
	 * Returns the enabled ids in the saved order, then appends enabled ids missing from that order
	 * in HashSet order. Example: order "0,1,2,3" with enabled {3,0,8} gives [0,3,8]. A non-numeric
	 * entry makes Integer.valueOf throw NumberFormatException.
	 */
	protected ArrayList getQuickNavOrder(){ 
		// This list should never return null
		
		String[] list = ViewOrderFragment.splitList(PreferenceUtil.getString(this.activity, "ui_quicknav_view_order2", "0,1,2,3,4,5,6,7,9,8"));
		ArrayList order = new ArrayList();
		// Working on a copy leaves enabledViews untouched, and removing matched ids means a
		// repeated id in the saved order is added only once.
		HashSet hs = new HashSet(this.enabledViews);

		if (list != null){
			for (String item: list){
				int val = Integer.valueOf(item);

				if (hs.contains(val)){
					order.add(val);
					hs.remove(val);
				}
			}
		}
		
		order.addAll(hs);
				
		return order;
	}
	
	/**
	 * Replaces the set's contents; repeated ids collapse into one. A null split result leaves the
	 * set empty, and a non-numeric value makes parseInt throw NumberFormatException.
	 */
	private void loadEnabledViews(String list){
		this.enabledViews.clear();
		
		String[] values = MultiSelectListPreference.splitValues(list);
		
		if (values != null){
			for (String value: values){
				int val = Integer.parseInt(value);
				
				this.enabledViews.add(val);
			}
		}
	}
	
	/**
	 * Locations 0 and 4 put the pager alone in the container and move any indicator into the
	 * action bar. Locations 1 to 3 place the indicator view next to the pager. In every case the
	 * pager gets zero size along the container's axis plus a weight, so it fills whatever space
	 * the bar leaves.
	 */
	protected void applyQuickNavLayout(){
		int location = this.getQuickNavLocation();
        Logger.info("TabUIController", "QuickNavBar position = " + location);
		float weight = getQuickNavWeight();
		
		LinearLayout.LayoutParams params = null;
		// In portrait the container stacks vertically (height 0 with weight); in landscape it lays
		// out horizontally (width 0 with weight).
		if (location == 0 || location == 4){
			if (DeviceUtils.isPortrait(this.activity)){
				this.tabContainer.setOrientation(LinearLayout.VERTICAL);
		    	params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, weight);			
			}else{
		    	this.tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		    	params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
			}
			
			this.viewPager.setLayoutParams(params);

            PageIndicator veritcalPageIndicator = this.pageIndicator;
            if (veritcalPageIndicator != null){
            	CompatibilityUtil.setCustomActionBarView(this.activity, ((View)veritcalPageIndicator));
    		}
            
            this.addViewPagerToContainer();
            
            // Location 4 hides the action bar only on devices with a hardware menu key and shows
            // it otherwise; location 0 always shows it.
            if (location == 4){
	            if (ViewConfiguration.get(this.activity).hasPermanentMenuKey()){
	            	CompatibilityUtil.hideActionBar(this.activity);
	            }else{
	            	CompatibilityUtil.showActionBar(this.activity);
	            }
            }else{
            	CompatibilityUtil.showActionBar(this.activity);
            }
    	}else{
            if (location == 0 || location == 1){
		    	this.tabContainer.setOrientation(LinearLayout.VERTICAL);
		     	params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, weight);

                // The bottom bar is cast to a horizontal scroll view and the side bars to a
                // vertical one, matching the indicator created for each location in rebuildTabs.
                this.quickNavView = (HorizontalScrollView) this.pageIndicator;
    		}else if (location == 2 || location == 3){
		    	this.tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		    	params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);	
                this.quickNavView = (ScrollView) this.pageIndicator;
            }

			this.viewPager.setLayoutParams(params);
	    	
	    	// A background is set only when the theme gives a nonzero action bar colour; 0 leaves
	    	// the view's own background.
	    	int color = 0;
	    	if (location != 0){
		    	color = ThemeManager.getInstance().getTheme().getActionBarColor();
	    	}
	    	if (color != 0){
		    	this.quickNavView.setBackgroundColor(color);
            }

            // the quick nav bar goes before or after the pager depending on its side
            this.tabContainer.removeAllViews();
            // The left bar (2) goes first; the bottom (1) and right (3) bars go after the pager in
            // the container's direction.
            if (location == 0 || location == 2){
        	    this.tabContainer.addView(((View)this.quickNavView));
        	    this.addViewPagerToContainer();
           }else if (location == 1 || location == 3){
        	   this.addViewPagerToContainer();
        	   this.tabContainer.addView(((View)this.quickNavView));
           }	    	
	    	
           // In the side and bottom layouts the action bar is hidden when the device has a
           // hardware menu key and shown otherwise.
           if (ViewConfiguration.get(this.activity).hasPermanentMenuKey()){
	    		CompatibilityUtil.hideActionBar(this.activity);
	    	}else{
	    		CompatibilityUtil.showActionBar(this.activity);
	    	}  
		}

		// The title starts from the Now Playing name, which the user can override under position
		// -1.
		this.activity.setTitle(this.getQuickNavName(-1, this.activity.getString(R.string.nowplaying)));
		}
	
	/**
	 * Weight given to the pager in applyQuickNavLayout; a subclass can override it to resize the
	 * pager against the bar.
	 */
	protected float getQuickNavWeight(){
		return 1;
	}
	
	protected String getQuickNavName(int position, String defTitle){
		// A custom tab name is stored per id under ui_quicknav_name_ plus the id, with -1 for Now
		// Playing; changing any such key rebuilds the tabs.
		String title = PreferenceUtil.getString(this.activity, "ui_quicknav_name_" + position, defTitle);
		
		return title;
	}
	
	/**
	 * Now Playing is always page 0. It is followed by one page per id from getQuickNavOrder, each
	 * titled with its custom name or else the string resource for that id.
	 */
	protected void populateTabs(){
		Class clazz = null;
		int titleRes = 0;
		
		int id = -1;
		
		String title = this.getQuickNavName(-1, this.activity.getString(R.string.nowplaying));			
		this.pagerAdapter.addPage(title, NowPlayingFragment.class, 0);
		
		ArrayList quickNavList = this.getQuickNavOrder();
		Iterator it = quickNavList.iterator();
		
		while (it.hasNext()){
			id = (Integer)it.next();
			clazz = null;
			
			switch (id){
				case 1: clazz = ViewArtistFragment.class; titleRes = R.string.artist; break; 
				case 2: clazz = AlbumFragment.class; titleRes = R.string.album; break; 
				case 7: clazz = SmartPlaylistsFragment.class; titleRes = R.string.smart; break; 
				case 3: clazz = GenreFragment.class; titleRes = R.string.genre; break; 
				case 0: clazz = QueueFragment.class; titleRes = R.string.queue; break; 
		        case 4: clazz = SongFragment.class; titleRes = R.string.song; break; 
		        case 8: clazz = EffectsFragment.class; titleRes = R.string.effects; break; 
		        case 9: clazz = SearchFragment.class; titleRes = R.string.search; break; 
	            case 5: clazz = BrowserFragment.class; titleRes = R.string.folder; break;
	            case 6: clazz = PlaylistsFragment.class; titleRes = R.string.playlists; break;
	             default: 
	           		titleRes = 0;
	           		break;
			}
    		
			title = this.getQuickNavName(id, this.activity.getString(titleRes));
            this.pagerAdapter.addPage(title, clazz, 0);  
		}
	}
	
	/**
	 * Horizontal indicator used for locations 0 and 1, styled by getIndicatorStyle; a tap on the
	 * already selected tab goes to TabReselectListener.
	 */
	private PageIndicator createTabIndicator(int indicatorStyle){
    	StyledTabPageIndicator tabIndicator = new StyledTabPageIndicator(this.activity, null, DeviceUtils.getTabIndicatorMode(this.activity));
    	tabIndicator.setBackgroundStyle(indicatorStyle);
    	tabIndicator.setOnTabReselectedListener(new TabReselectListener(this));

    	
		return tabIndicator;		
	}
	
	/**
	 * Discards the old adapter's fragments and builds a fresh adapter from the current
	 * preferences. With rotation true the existing indicator is only restyled and refreshed. That
	 * is turned into a full rebuild whenever the location differs from the last build, because the
	 * indicator type depends on location: horizontal for 0 and 1, vertical for 2 and 3, none for
	 * 4.
	 */
	protected void rebuildTabs(boolean rotation){
		if (this.pagerAdapter != null){
			this.pagerAdapter.removeFragments();
		}
		this.pagerAdapter = new MainPagerAdapter(this.activity.getSupportFragmentManager());
		this.populateTabs();

		this.viewPager.setAdapter(this.pagerAdapter);

		int location = this.getQuickNavLocation();
		int indicatorStyle = getIndicatorStyle(location);
		if (rotation && this.lastQuickNavPosition != location){
			rotation = false;
		}
		this.lastQuickNavPosition = location;

		int selectedTextColor = 0;
		if (location != 0){
			ThemeManager tm = ThemeManager.getInstance();
			selectedTextColor = tm.getTheme().getActionBarColor();
		}
		
		if (rotation){
			if (this.pageIndicator != null){
				if (this.pageIndicator instanceof StyledTabPageIndicator){
					((StyledTabPageIndicator)this.pageIndicator).setBackgroundStyle(indicatorStyle);
				}else{
					((VertTabPageIndicator)this.pageIndicator).setBackgroundStyle(indicatorStyle);
				}
		    	// Refreshes the kept indicator so it shows the new adapter's pages.
		    	this.pageIndicator.notifyDataSetChanged();
			}
		}else{
			if (location == 0 || location == 1){
				this.pageIndicator = createTabIndicator(indicatorStyle);
			}else if (location == 2 || location == 3){
				this.pageIndicator = createVertTabIndicator(indicatorStyle);
			}else if (location == 4){
				if (this.pageIndicator != null){
					this.pageIndicator.setOnPageChangeListener(this);
				}
				this.pageIndicator = null;
			}
			
			// Page changes reach onPageSelected through the indicator when one exists, otherwise
			// directly from the pager.
			if (this.pageIndicator != null){
		    	this.pageIndicator.setViewPager(this.viewPager);
		    	
		    	this.pageIndicator.setOnPageChangeListener(this);
			}else{
				this.viewPager.setOnPageChangeListener(this);
			}
		}
	}
	
	/**
	 * Locations 0 and 4 and any unknown value keep the default top style.
	 */
	private int getIndicatorStyle(int location){
    	int indicatorStyle = R.attr.vpiTabPageIndicatorStyle;
		if (location == 2){
			indicatorStyle = R.attr.vpiTabLeftPageIndicatorStyle;
	    }else if (location == 3){
	    	indicatorStyle = R.attr.vpiTabRightPageIndicatorStyle;
	    }else if (location == 1){
	    	indicatorStyle = R.attr.vpiTabBottomPageIndicatorStyle;
	    }

		return indicatorStyle;
	}
	
	private PageIndicator createVertTabIndicator(int indicatorStyle){
    	// Vertical indicator for locations 2 and 3, built with ThemeManager's context; it wraps
    	// its content width and fills the container's height.
    	VertTabPageIndicator tabIndicator = new VertTabPageIndicator(ThemeManager.getInstance().getContext(), null);
    	
   	 	tabIndicator.setBackgroundStyle(indicatorStyle);
   	 	tabIndicator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
   	 	tabIndicator.setOnTabReselectedListener(new VertTabReselectListener(this));

		return tabIndicator;
	}
	
	/**
	 * Portrait and landscape read separate preferences, both defaulting to "0".
	 */
	protected int getQuickNavLocation(){
		int location = 0;
    	
    	if (DeviceUtils.isPortrait(this.activity)){
    		location = PreferenceUtil.getStringAsInt(this.activity, "gen_quicknav_location", "0");
    	}else{
    		location = PreferenceUtil.getStringAsInt(this.activity, "ui_quicknav_landscape_location2", "0"); 
    	}
    	
    	return location;
    }
    
    /**
     * Empties the container and restores the title action bar so applyQuickNavLayout starts clean.
     * rebuildTabs(true) reuses the indicator only if the location for the current orientation is
     * unchanged.
     */
    protected void onQuickNavLocationChangedCleanup(){
        Logger.log("TabUIController", "onQuickNavLocationChanged()");

        this.tabContainer.removeAllViews();
        CompatibilityUtil.showTitleActionBar(this.activity);

        rebuildTabs(true);
        applyQuickNavLayout();
	}

    public void showFragment(Class clazz){
		// The class name serves as the tag, which activateFragment only writes to the log.
		this.showFragmentByName(clazz, clazz.getName());
	}

    private void showFragmentByName(Class clazz, String tag) {
    	this.activateFragment(clazz, tag, null);
    }

	/**
	 * Pops the entry for the page being shown, then moves to the new top. With the history empty
	 * it falls back to Now Playing, returning false only if that page is already shown. Activating
	 * the top class adds no duplicate, because recordVisit skips a class equal to the top.
	 */
	public boolean goBack(){
		if (!this.backStack.empty()){
			this.backStack.pop();
		}
		
		String tag;
		Class clazz;
		
		if (this.backStack.empty()){
			int pos = this.viewPager.getCurrentItem();
			Class currentClass = this.pagerAdapter.getPageClass(pos);

			clazz = this.getFragmentClass(-1);
			
			if (currentClass == clazz){
				return false;
			}else{
				tag = clazz.getName();
			}
		}else{
			clazz = (Class) this.backStack.peek();
			tag = clazz.getName();
		}
		
		this.activateFragment(clazz, tag, null);
		
		return true;
	}

    /**
     * Consumes each BundleEvent: the sticky copy is removed and delivery to lower-priority
     * subscribers is cancelled. NavigationTask then runs on the UI thread, because the event may
     * be posted from another thread.
     */
    public void onEvent(BundleEvent bundleEvent){
		EventBus.getDefault().removeStickyEvent(BundleEvent.class);
    	EventBus.getDefault().cancelEventDelivery(bundleEvent);

    	this.activity.runOnUiThread(new NavigationTask(this, bundleEvent));
	}

    /**
     * Maps -1 to Now Playing and 0 to 9 to the same classes populateTabs uses; any other id gives
     * null.
     */
    protected Class getFragmentClass(int id){
    	Class clazz = null;
    	switch (id){
    		case -1: clazz = NowPlayingFragment.class; break;
	    	case 0: clazz = QueueFragment.class; break;
	    	case 1: clazz = ViewArtistFragment.class; break;
	    	case 2: clazz = AlbumFragment.class; break;
	    	case 3: clazz = GenreFragment.class; break;
	    	case 4: clazz = SongFragment.class; break;
            case 5: clazz = BrowserFragment.class; break;
	       case 6: clazz = PlaylistsFragment.class; break;
	       case 7: clazz = SmartPlaylistsFragment.class; break;
	        case 8: clazz = EffectsFragment.class; break;
	        case 9: clazz = SearchFragment.class; break;
	    }	
    	
    	return clazz;
    }

    /**
     * Moves the pager to the page holding the class; a negative position, meaning the class is not
     * among the tabs, leaves the pager where it is. Moving fires onPageSelected, which sets the
     * title and records the visit. An intent, if given, is then passed to the fragment at that
     * position when it is found.
     */
    final void activateFragment(Class fragment, String tag, Intent intent){
    	int newPosition = this.pagerAdapter.getPagePosition(fragment);
    	
        if (newPosition != this.viewPager.getCurrentItem()) {
			if (newPosition >= 0){
				Logger.debug("TabUIController", "Activating activity: " + tag);
				this.viewPager.setCurrentItem(newPosition, true);
			}
		}
    	
    	if (intent != null){
			ActivityHost ap = (ActivityHost) this.getFragmentAt(newPosition);
			if (ap != null){
				ap.handleIntent(intent);
			}
		}
    }
    
    protected void releaseViews(){
    	
    }
    
    /**
     * A subclass can return false to stop the back key from jumping to Now Playing.
     */
    protected boolean allowNowPlayingBack(){
    	return true;
    }

    }
