/*
 * Drives MainActivity's onKeyDown directly with synthetic key-down events under Robolectric, with
 * the real MusicService bound, and checks what each key changes: the music stream volume, the
 * playing queue seen through SelectionEvent, the view pager page, and the drawer and sliding
 * panel. Every test starts from the preferences written in setUp. Some tests add their own
 * preferences before calling startMain, so the activity reads them when it starts. Tests that play
 * create small files whose duration is registered with ShadowMediaPlayer. Slide animations are
 * advanced by settle, which steps the paused main looper and calls computeScroll on the views.
 */
package prirelor.gmmp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.events.BundleEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.fragments.SearchFragment;
import prirelor.gmmp.theme.ThemeManager;

/**
 * Hardware keys: the volume, power and search keys as MainActivity receives them, with the
 * real MusicService bound.
 */
@RunWith(RobolectricTestRunner.class)
public class HardwareKeysTest extends MainScreenTestBase {
    @Before
    public void setUp() throws Exception {
        bindService();
        // Committed before any activity starts, so every test begins from the same preferences;
        // each test adds its own on top before startMain.
        prefs().putBoolean("trial_welcome_shown", true)
                .putInt("whats_new_version", 179)
                .putBoolean("scanner_initial_scan", true)
                .putBoolean("audio_gmae_enabled", false)
                .commit();
    }

    /**
     * Writes 1 KiB of zero bytes and registers a 60000 ms duration, with no preparation delay, for
     * the file's absolute path; the shadow player can only prepare a data source that has
     * registered media info.
     */
    private static File song(File dir, String name) throws Exception {
        File song = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[1024]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        return song;
    }

    private static boolean down(MainActivity activity, int keyCode) {
        // Calls onKeyDown directly, bypassing key dispatch, and returns whether the activity
        // consumed the key; no matching key-up is ever sent.
        return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void volumeKeysStepTheMusicVolumeWhileNothingPlays() {
        MainActivity activity = startMain();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 5, one up step gives 6 and two down steps then give 4, so each key must move
        // the volume by exactly one step.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // True means MainActivity handled the key itself instead of passing it on.
        assertTrue(down(activity, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        down(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        down(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void overriddenVolumeAndPowerKeysSkipAndPauseWhilePlaying() throws Exception {
        // Set before startMain so the activity reads both overrides when it starts.
        prefs().putBoolean("gen_button_override_volume", true)
                .putBoolean("gen_button_override_power", true)
                .commit();
        File folder = tmp.newFolder("album");
        song(folder, "01.mp3");
        song(folder, "02.mp3");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // The folder is opened as a viewed file: its two songs are queued and the first plays.
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(folder)));
        MusicService musicService = service.get();
        // The test treats selection 2 as playing and, after the power key, 1 as paused.
        idleUntil(() -> SelectionEvent.currentSelection() == 2);
        // String.valueOf keeps the later comparison working when no current track is set.
        String first = String.valueOf(musicService.getQueue().getCurrentTrack());

        assertTrue(down(activity, KeyEvent.KEYCODE_VOLUME_UP));
        // The skip shows as a different current track while the selection is back at 2, meaning
        // the second song is playing.
        idleUntil(() -> !first.equals(String.valueOf(musicService.getQueue().getCurrentTrack()))
                && SelectionEvent.currentSelection() == 2);
        // The volume is still 5, so the overridden key skipped the track instead of stepping the
        // stream.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        assertTrue(down(activity, KeyEvent.KEYCODE_POWER));
        idleUntil(() -> SelectionEvent.currentSelection() == 1);
    }

    @Test
    public void searchKeyOpensTheSearchPage() {
        prefs().putString("ui_theme_id", "Default")
                .putString("ui_theme_base", "Holo Dark")
                .putString("ui_navigation_style", "View Pager")
                .putString("ui_quicknav_enabled_views4", "0,9")
                .commit();
        // Drops the loaded theme so the theme preferences just written are read when the activity
        // starts.
        ThemeManager.getInstance().unloadTheme();
        MainActivity activity = startMain();

        assertTrue(down(activity, KeyEvent.KEYCODE_SEARCH));
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.fragment_main_id);
        // Finds the fragment of the current page by the tag the pager adapter gives the fragment
        // at each position.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:2131230863:" + pager.getCurrentItem()) instanceof SearchFragment);
        // The search page is not the first page, so the key had to move the pager.
        assertNotEquals(0, pager.getCurrentItem());
    }

    /** Runs the slide animations, which a drawn window would advance frame by frame. */
    private static void settle(View... views) {
        // 50 rounds of 20 ms advance about one second of looper time, and computeScroll moves each
        // view's scroller forward, as happens once per frame in a drawn window.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (View view : views) {
                view.computeScroll();
            }
        }
    }

    @Test
    public void backClosesTheDrawerThenLeavesNowPlaying() {
        MainActivity activity = startMain();
        DrawerLayout drawer = activity.findViewById(R.id.gm_drawer);
        View drawerList = activity.findViewById(R.id.left_drawer);
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);

        // Now playing shown (navigation code 0), then the drawer opened over it.
        BundleEvent.post(0, null);
        // Navigation code 0 expands the panel through an animation that only completes once settle
        // has run it.
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(drawerList, false);

        // The first back press closes only the drawer; the panel must stay expanded.
        assertTrue(down(activity, KeyEvent.KEYCODE_BACK));
        settle(drawer, panel);
        assertFalse(drawer.isDrawerOpen(drawerList));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

        // The second back press collapses now playing instead of finishing the activity.
        assertTrue(down(activity, KeyEvent.KEYCODE_BACK));
        settle(drawer, panel);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertFalse(activity.isFinishing());
    }
}
