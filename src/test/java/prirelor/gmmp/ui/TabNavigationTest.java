/*
 * Checks MainActivity in the View Pager navigation style. setUp writes the theme, navigation and
 * quick-nav preferences before any activity starts. It also unloads the ThemeManager singleton so
 * a theme left loaded earlier is dropped. One test checks the page titles, their order, and that
 * Back from another page returns to page 0. The other puts the quick-nav tabs on the left and
 * finds the VertTabPageIndicator by walking the view tree.
 */
package prirelor.gmmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.viewpagerindicator.VertTabPageIndicator;

import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.ThemeManager;

/**
 * Tab navigation: MainActivity with the Holo theme and the "View Pager" navigation style, as a
 * user sets them in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TabNavigationTest extends MainScreenTestBase {
    @Before
    public void setUp() throws Exception {
        // MainActivity binds the real MusicService.
        bindService();
        // With these quick-nav settings the test expects four pages, titled now playing, folder,
        // queue and album, in that order.
        prefs().putString("ui_theme_id", "Default")
                .putString("ui_theme_base", "Holo Dark")
                .putString("ui_navigation_style", "View Pager")
                .putString("ui_quicknav_enabled_views4", "0,2,5")
                .putString("ui_quicknav_view_order2", "5,0,2")
                .commit();
        // ThemeManager is a singleton, so unloading it drops any theme still loaded from an
        // earlier test before startMain.
        ThemeManager.getInstance().unloadTheme();
    }

    @Test
    public void pagesFollowTheQuickNavOrderAndBackReturnsToNowPlaying() {
        MainActivity activity = startMain();

        ViewPager pager = activity.findViewById(R.id.fragment_main_id);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.nowplaying), pager.getAdapter().getPageTitle(0));
        assertEquals(activity.getString(R.string.folder), pager.getAdapter().getPageTitle(1));
        assertEquals(activity.getString(R.string.queue), pager.getAdapter().getPageTitle(2));
        assertEquals(activity.getString(R.string.album), pager.getAdapter().getPageTitle(3));

        // Back on page 2 is handled by the activity, since onKeyDown returns true. It moves the
        // pager to page 0 instead of leaving the screen.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void leftLocationGetsVerticalTabsThatSwitchPages() {
        // The location is written before startMain so that the activity builds its tabs as a
        // VertTabPageIndicator.
        prefs().putString("gen_quicknav_location", "2").commit();
        MainActivity activity = startMain();

        VertTabPageIndicator indicator = find(activity.getWindow().getDecorView(), VertTabPageIndicator.class);
        // The indicator's first child holds one tab view per page, so there are four. Clicking the
        // third one moves the pager to page 2 and marks that tab selected.
        ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.fragment_main_id);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
    }

    /**
     * Depth-first search that returns the first view, the root included, that is an instance of
     * type, or null when there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
