package prirelor.gmmp.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.fragments.split.SplitNowPlayingFragment;
import prirelor.gmmp.license.LicenseValidator;
import prirelor.gmmp.theme.ThemeManager;

/**
 * U5 main options menu: the split-mode and exit items of menu_main, on the "View Pager" navigation
 * whose controllers inflate it, with the real MusicService bound.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("trial_welcome_shown", true)
                .putInt("whats_new_version", 179)
                .putBoolean("scanner_initial_scan", true)
                .putBoolean("audio_gmae_enabled", false)
                .putString("ui_theme_id", "Default")
                .putString("ui_theme_base", "Holo Dark")
                .putString("ui_navigation_style", "View Pager")
                .putString("ui_quicknav_enabled_views4", "0,2")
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

    private MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void splitModeItemRelaunchesTheScreenInSplitMode() {
        MainActivity activity = start(null);

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_split_mode)));

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ui_tablet_split_mode", false));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // The relaunched screen holds the now playing pane.
        activity = start(null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.now_playing_pane_id)
                instanceof SplitNowPlayingFragment);
    }

    @Test
    public void exitItemPausesPlaybackAndCloses() throws Exception {
        File song = tmp.newFile("song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[1024]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(song)));
        idleUntil(() -> SelectionEvent.currentSelection() == 2);

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.mainmenu_exit)));

        assertTrue(activity.isFinishing());
        idleUntil(() -> SelectionEvent.currentSelection() == 1);
    }
}
