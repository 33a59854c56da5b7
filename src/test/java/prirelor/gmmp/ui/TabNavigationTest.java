package prirelor.gmmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.viewpagerindicator.VertTabPageIndicator;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.license.LicenseValidator;
import prirelor.gmmp.theme.ThemeManager;

/**
 * U2 tab navigation: MainActivity with the Holo theme and the "View Pager" navigation style, as a
 * user sets them in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TabNavigationTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private ServiceController<MusicService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field trialManager = LicenseValidator.class.getDeclaredField("trialManager");
        trialManager.setAccessible(true);
        trialManager.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MainActivity binds the real MusicService.
        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ui_theme_id", "Default")
                .putString("ui_theme_base", "Holo Dark")
                .putString("ui_navigation_style", "View Pager")
                .putString("ui_quicknav_enabled_views4", "0,2,5")
                .putString("ui_quicknav_view_order2", "5,0,2")
                .commit();
        ThemeManager.getInstance().unloadTheme();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        service.destroy();
        ThemeManager.getInstance().unloadTheme();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void pagesFollowTheQuickNavOrderAndBackReturnsToNowPlaying() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();

        ViewPager pager = activity.findViewById(R.id.fragment_main_id);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.nowplaying), pager.getAdapter().getPageTitle(0));
        assertEquals(activity.getString(R.string.folder), pager.getAdapter().getPageTitle(1));
        assertEquals(activity.getString(R.string.queue), pager.getAdapter().getPageTitle(2));
        assertEquals(activity.getString(R.string.album), pager.getAdapter().getPageTitle(3));

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void leftLocationGetsVerticalTabsThatSwitchPages() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("gen_quicknav_location", "2").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();

        VertTabPageIndicator indicator = find(activity.getWindow().getDecorView(), VertTabPageIndicator.class);
        ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.fragment_main_id);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
    }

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
