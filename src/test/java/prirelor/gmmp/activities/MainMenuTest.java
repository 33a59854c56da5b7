/*
 * Tests two items of MainActivity's options menu, split mode and exit, with the real MusicService
 * bound. setUp writes preferences that skip the first-run dialogs and choose the "View Pager"
 * navigation, whose controllers inflate menu_main. It also unloads the theme so that the theme
 * preferences are read again when the activity starts. Each test then starts MainActivity through
 * the base class, picks a menu item with RoboMenuItem, and checks the preferences, the alarm, the
 * fragment or the selection state that follows.
 */
package prirelor.gmmp.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.fragments.split.SplitNowPlayingFragment;
import prirelor.gmmp.theme.ThemeManager;

/**
 * Main options menu: the split-mode and exit items of menu_main, on the "View Pager" navigation
 * whose controllers inflate it, with the real MusicService bound.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends MainScreenTestBase {
    @Before
    public void setUp() throws Exception {
        bindService();
        // These preferences skip the trial welcome, the whats-new notice and the scan prompt, so
        // no dialog covers the menu. They also set the theme, the navigation style and the
        // quick-navigation list the screen is built with.
        prefs().putBoolean("trial_welcome_shown", true)
                .putInt("whats_new_version", 179)
                .putBoolean("scanner_initial_scan", true)
                .putBoolean("audio_gmae_enabled", false)
                .putString("ui_theme_id", "Default")
                .putString("ui_theme_base", "Holo Dark")
                .putString("ui_navigation_style", "View Pager")
                .putString("ui_quicknav_enabled_views4", "0,2")
                .commit();
        // The ThemeManager singleton may still hold a theme from an earlier test; unloading it
        // lets the new theme preferences take effect.
        ThemeManager.getInstance().unloadTheme();
    }

    @Test
    public void splitModeItemRelaunchesTheScreenInSplitMode() {
        MainActivity activity = startMain();

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_split_mode)));

        // Split mode is stored as a preference and the screen finishes, with an alarm scheduled to
        // start it again.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ui_tablet_split_mode", false));
        assertTrue(activity.isFinishing());
        // The finishing activity is destroyed before startMain replaces the controller field, so
        // it does not linger alongside the new one.
        controller.pause().stop().destroy();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // The relaunched screen holds the now playing pane.
        activity = startMain();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.now_playing_pane_id)
                instanceof SplitNowPlayingFragment);
    }

    @Test
    public void exitItemPausesPlaybackAndCloses() throws Exception {
        File song = tmp.newFile("song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[1024]);
        }
        // 60 s of length keeps the song playing until the exit item is chosen.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity activity = startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(song)));
        // The VIEW intent starts playback; the wait makes sure the selection reads 2 before exit
        // is chosen.
        idleUntil(() -> SelectionEvent.currentSelection() == 2);

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.mainmenu_exit)));

        assertTrue(activity.isFinishing());
        // After exit the selection must come back to 1, which the test polls for because the
        // service changes it on its own thread.
        idleUntil(() -> SelectionEvent.currentSelection() == 1);
    }
}
