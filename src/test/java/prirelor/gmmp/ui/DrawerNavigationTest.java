/*
 * Checks MainActivity's drawer navigation under Robolectric. Drawer rows are clicked by their view
 * tag, and the screen that opens is looked up in the support fragment manager under its class
 * name. The action bar title confirms which screen is shown. The test registers itself on the
 * default EventBus so onEvent records the code of each ObjectEvent, which is how the mini player's
 * click is observed. Registering in setUp and unregistering in tearDown keep this subscriber out
 * of other tests.
 */
package prirelor.gmmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.events.BundleEvent;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.fragments.PlaylistsFragment;
import prirelor.gmmp.fragments.SmartPlaylistsFragment;

/**
 * Drawer navigation, the first run's default UI: MainActivity built by Robolectric with the
 * drawer controller it picks for itself.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerNavigationTest extends MainScreenTestBase {
    /**
     * Codes of every ObjectEvent posted while the test is registered, in the order they were
     * posted.
     */
    private final ArrayList<Integer> commands = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // MainActivity binds the real MusicService.
        bindService();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this method by its name onEvent and its ObjectEvent parameter. It only
     * appends the code, so the tests can check afterwards which commands were sent.
     */
    public void onEvent(ObjectEvent event) {
        commands.add(event.getCode());
    }

    /**
     * Returns the fragment added under the class-name tag, or null when there is none. The resume
     * test uses the null to show that a screen was not opened.
     */
    private static Fragment shown(MainActivity activity, Class<?> fragmentClass) {
        return activity.getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    @Test
    public void drawerItemOpensItsScreenAndMiniPlayerSendsPlayPause() {
        MainActivity activity = startMain();

        ViewGroup items = activity.findViewById(R.id.drawer_items_list);
        // Tag 3 opens PlaylistsFragment. Idling the main looper lets the fragment transaction run
        // before the lookup below.
        items.findViewWithTag(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment playlists = shown(activity, PlaylistsFragment.class);
        assertNotNull(playlists);
        assertTrue(playlists.isAdded());
        assertEquals(activity.getString(R.string.playlist), activity.getSupportActionBar().getTitle());

        // The click is seen only through onEvent, as an ObjectEvent with code 3.
        activity.findViewById(R.id.mini_play_pause_button).performClick();
        assertTrue(commands.contains(3));
    }

    @Test
    public void navigationEventsReachTheDrawerOnlyWhileResumed() {
        MainActivity activity = startMain();

        // While paused, BundleEvent 7 leaves SmartPlaylistsFragment unopened. After resume the
        // same event opens it, so the drawer only reacts between resume and pause.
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
        MainActivity activity = startMain();
        ((ViewGroup) activity.findViewById(R.id.drawer_items_list)).findViewWithTag(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate builds a new activity instance, so controller.get() is read again. The playlist
        // title shows that the screen chosen before recreation is shown again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();

        assertEquals(activity.getString(R.string.playlist), activity.getSupportActionBar().getTitle());
    }
}
