/*
 * Hosts the music library as a tabbed pager whose tab order comes from the
 * ui_material_library_view_order preference. onActivityCreated builds a map from position to tab
 * title and fragment class and hands it to the pager adapter. It then styles the tab strip and
 * opens the page chosen by the starting-view preference. Menu and key input is forwarded to the
 * current child page, found by its pager tag. While the fragment is resumed, BundleEvents from
 * EventBus switch to the artists, albums or genres tab by matching its title in the map.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.astuetz.ReselectTabStrip;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.events.BundleEvent;
import prirelor.gmmp.fragments.callbacks.FragmentCallbacks;
import prirelor.gmmp.fragments.callbacks.MenuCallbacks;
import prirelor.gmmp.loaders.LoaderCallback;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.util.PreferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;

public class LibraryFragment extends Fragment implements FragmentCallbacks, MenuCallbacks {

    ReselectTabStrip m_PagerTabStrip;

    ViewPager m_ViewPager;

    private View rootView;
    int accentColor;
    int startTabIndex;

    LibraryPagerAdapter pagerAdapter;
    /**
     * Maps page position (Integer) to a Pair of tab title and page fragment class; it is built in
     * onActivityCreated and nulled in onDestroy.
     */
    HashMap tabDefinitions;
    /**
     * First child of the tab strip, whose children highlightTab treats as one TextView per tab.
     */
    LinearLayout tabStripLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = ThemeHelper.inflate(getActivity(), R.layout.fragment_mat_library, null, false);

        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        accentColor = ThemeManager.getInstance().getTheme().getAccentColor();
        startTabIndex = -1;
        tabDefinitions = buildTabDefinitions();

        pagerAdapter = new LibraryPagerAdapter(getChildFragmentManager(), tabDefinitions);

        m_PagerTabStrip.setAllCaps(true);
        m_PagerTabStrip.setIndicatorColor(accentColor);
        m_PagerTabStrip.setUnderlineHeight(0);
        m_PagerTabStrip.setDividerColorResource(android.R.color.transparent);
        m_PagerTabStrip.setIndicatorHeight(
                getResources().getDimensionPixelSize(R.dimen.material_tab_indicator_height));
        m_PagerTabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.material_tab_text_size));
        m_PagerTabStrip.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

        m_ViewPager.setAdapter(pagerAdapter);
        // Keeps up to 14 pages on each side of the current one alive, instead of ViewPager's
        // default of one.
        m_ViewPager.setOffscreenPageLimit(14);
        // The pager id is part of the tag that getFragmentAt builds, so the two must stay the same
        // id.
        m_ViewPager.setId(R.id.library_view_pager);

        tabStripLayout = (LinearLayout) m_PagerTabStrip.getChildAt(0);

        m_PagerTabStrip.setOnPageChangeListener(new LibraryPageChangeListener(this));
        m_PagerTabStrip.setViewPager(m_ViewPager);
        m_PagerTabStrip.setTabReselectedListener(new LibraryPageListener(this));

        int viewPreference = PreferenceUtil.getStringAsInt(getActivity(),
                "ui_starting_view", "0");
        String[] viewOrder = ViewOrderFragment.splitList(
                PreferenceUtil.getString(getActivity(),
                        "ui_material_library_view_order", "0,1,2,3"));

        // Maps the starting-view setting onto the tab keys of buildTabDefinitions (0 artists, 1
        // albums, 2 songs, 3 genres): 2 goes to albums, 3 to genres, 4 to songs, and anything else
        // to artists.
        switch(viewPreference) {
            case 2:
                viewPreference = 1;
                break;
            case 3:
                viewPreference = 3;
                break;
            case 4:
                viewPreference = 2;
                break;
            default:
                viewPreference = 0;
                break;
        }

        // Converts that key into its position in the configured order; for example, order
        // "2,0,1,3" with key 1 gives position 2. If the key is not listed, the key itself is used
        // as the position, and a non-numeric entry throws NumberFormatException.
        int i = 0;
        for(String x : viewOrder) {
            int y = Integer.parseInt(x);

            if(y == viewPreference) {
                viewPreference = i;
                break;
            }
            i++;
        }

        m_ViewPager.setCurrentItem(viewPreference, true);
        highlightTab(viewPreference);

        // Rebuilds the options menu, which onCreateOptionsMenu fills from the page that is now
        // current.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers with priority 9 only while resumed, so tab-switch events posted while paused
        // are not received here.
        EventBus.getDefault().register(this, 9);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tabDefinitions = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The library adds no items of its own, so the menu stays empty until a page exists.
        Fragment currentFragment = getCurrentFragment();

        if(currentFragment != null) {
            currentFragment.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false when no page has been created yet.
        boolean result = false;

        Fragment currentFragment = getCurrentFragment();

        if(currentFragment != null) {
            result = currentFragment.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onLoaderReady(LoaderCallback callback) {
    }

    /**
     * Each position in the configured order gets a Pair of tab title and page class. An unknown
     * key stores null at its position, and a non-numeric entry throws NumberFormatException from
     * Integer.valueOf.
     */
    public HashMap buildTabDefinitions() {
        String[] viewOrder = ViewOrderFragment.splitList(
                PreferenceUtil.getString(getActivity(),
                        "ui_material_library_view_order", "0,1,2,3"));
        HashMap tabDefinitions = new HashMap();

        int i = 0;
        for (String x : viewOrder) {
            int key = Integer.valueOf(x);
            Pair<String, Class> pair = null;

            switch (key) {
                case 0:
                    pair = new Pair<>(getString(R.string.artists), ViewArtistFragment.class);
                    break;
                case 1:
                    pair = new Pair<>(getString(R.string.albums), AlbumFragment.class);
                    break;
                case 2:
                    pair = new Pair<>(getString(R.string.songs), SongFragment.class);
                    break;
                case 3:
                    pair = new Pair<>(getString(R.string.genres), GenreFragment.class);
                    break;
                default:
                    break;
            }
            // put in the ordered element
            tabDefinitions.put(i++, pair);
        }
        return tabDefinitions;
    }

    /**
     * sets the current selected tab to highlight
     */
    void highlightTab(int focusedItem) {
        // The strip's padding is applied only to tabs whose left padding is still zero, so tabs
        // that are already padded keep theirs.
        int paddingLeftRight = m_PagerTabStrip.getTabPaddingLeftRight();

        for (int i = 0; i < tabStripLayout.getChildCount(); i++) {
            TextView textView;

            textView = (TextView) tabStripLayout.getChildAt(i);

            if (i == focusedItem) {
                textView.setTextColor(accentColor);
            } else {
                // Unfocused tabs use white at alpha 0x99, which is about 60% opacity.
                textView.setTextColor(Color.argb(0x99, 0xff, 0xff, 0xff));
            }

            if (textView.getPaddingLeft() == 0) {
                textView.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
            }
        }
    }

    public Fragment getCurrentFragment() {
        Fragment fragment = null;
        if (m_ViewPager != null) {
            int pos = m_ViewPager.getCurrentItem();
            fragment = getFragmentAt(pos);
        }
        return fragment;
    }

    /**
     * Returns null when the page at pos has not been created yet.
     */
    private Fragment getFragmentAt(int pos) {
        // Pages are looked up by the tag the pager adapter gives them
        String tag = "android:switcher:" + R.id.library_view_pager + ":" + pos;
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        // Every page fragment must implement MenuCallbacks, or this cast throws; with no current
        // page the result is false.
        MenuCallbacks menuCallbacks = (MenuCallbacks) getCurrentFragment();

        if (menuCallbacks != null) {
            handled = menuCallbacks.onKeyDown(keyCode, keyEvent);
        }
        return handled;
    }

    /**
     * EventBus delivers onEventMainThread on the main thread, so the pager can be changed
     * directly.
     */
    public void onEventMainThread(BundleEvent bundleEvent) {
        int currentTab = m_ViewPager.getCurrentItem();
        int tabIndex = findTabIndex(bundleEvent);

        // Nothing happens for an unknown code (-1) or when that tab is already shown.
        if ((currentTab != tabIndex) && (tabIndex != -1)) {
            m_ViewPager.setCurrentItem(tabIndex, true);
        }
    }

    private int findTabIndex(BundleEvent bundleEvent) {
        int tabIndex = -1;

        String tabName = null;
        int code = bundleEvent.getCode();

        // Only codes 1 to 3 map to a title, songs has no code here, and any other code returns -1.
        switch (code) {
            case 1: {
                tabName = getString(R.string.artists);
                break;
            }
            case 2: {
                tabName = getString(R.string.albums);
                break;
            }
            case 3: {
                tabName = getString(R.string.genres);
                break;
            }
            default:
                break;
        }

        if (tabName != null) {

            // Matching by title finds the tab wherever the view order placed it; for example, with
            // order "2,0,1,3", code 2 (albums) returns position 2.
            Iterator iterator = tabDefinitions.keySet().iterator();

            while (iterator.hasNext()) {
                int idx = (Integer) iterator.next();
                Pair<String, Class> pair = (Pair<String, Class>) tabDefinitions.get(idx);

                if (pair.first.equals(tabName)) {
                    tabIndex = idx;
                    break;
                }
            }
        }
        return tabIndex;
    }
}
