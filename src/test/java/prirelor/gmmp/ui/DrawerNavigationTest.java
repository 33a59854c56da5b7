package prirelor.gmmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.events.BundleEvent;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.fragments.PlaylistsFragment;
import prirelor.gmmp.fragments.SmartPlaylistsFragment;
import prirelor.gmmp.license.LicenseValidator;

/**
 * U4 drawer navigation, the first run's default UI: MainActivity built by Robolectric with the
 * drawer controller it picks for itself.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerNavigationTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private ServiceController<MusicService> service;
    private final ArrayList<Integer> commands = new ArrayList<>();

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
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        service.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    public void onEvent(ObjectEvent event) {
        commands.add(event.getCode());
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static Fragment shown(MainActivity activity, Class<?> fragmentClass) {
        return activity.getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    @Test
    public void drawerItemOpensItsScreenAndMiniPlayerSendsPlayPause() {
        MainActivity activity = start();

        ViewGroup items = activity.findViewById(R.id.drawer_items_list);
        items.findViewWithTag(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment playlists = shown(activity, PlaylistsFragment.class);
        assertNotNull(playlists);
        assertTrue(playlists.isAdded());
        assertEquals(activity.getString(R.string.playlist), activity.getSupportActionBar().getTitle());

        activity.findViewById(R.id.mini_play_pause_button).performClick();
        assertTrue(commands.contains(3));
    }

    @Test
    public void navigationEventsReachTheDrawerOnlyWhileResumed() {
        MainActivity activity = start();

        controller.pause();
        EventBus.getDefault().post(new BundleEvent(7, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(activity, SmartPlaylistsFragment.class));

        controller.resume();
        EventBus.getDefault().post(new BundleEvent(7, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(activity, SmartPlaylistsFragment.class));
        assertEquals(activity.getString(R.string.smart), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void recreationKeepsTheScreenShown() {
        MainActivity activity = start();
        ((ViewGroup) activity.findViewById(R.id.drawer_items_list)).findViewWithTag(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();

        assertEquals(activity.getString(R.string.playlist), activity.getSupportActionBar().getTitle());
    }
}
