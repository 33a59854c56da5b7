/*
 * Gives MainActivity tests a fresh install: before each test it clears the static trial manager so
 * the trial is rebuilt from this test's trial file, grants storage and opens a new test library.
 * The subclass then writes its preferences, calls bindService() and starts the activity with
 * startMain(). The service and controller fields are shared with closeApp, which destroys whatever
 * a test built, unloads the theme, clears sticky events and detaches the library. idleUntil is the
 * common wait: it runs the main looper between short sleeps while the service and loaders work on
 * other threads.
 */
package prirelor.gmmp.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.license.LicenseValidator;
import prirelor.gmmp.theme.ThemeManager;

/**
 * MainActivity as the launcher starts it, bound to the real MusicService: each test begins inside a
 * fresh trial, with storage granted, on a fresh library; its own setUp writes the prefs and files
 * it needs, then calls bindService() and startMain().
 */
public abstract class MainScreenTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ServiceController<MusicService> service;
    protected ActivityController<MainActivity> controller;

    @Before
    public void freshInstall() throws Exception {
        // The trial clock is built once per process; each test starts from its own trial file.
        Field trialManager = LicenseValidator.class.getDeclaredField("trialManager");
        trialManager.setAccessible(true);
        // Setting a static field takes null as its target object; the null value makes
        // LicenseValidator build a new trial manager the next time it needs one.
        trialManager.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each test gets an empty library; closeApp detaches it from DataManager afterwards.
        TestLibrary.open(app);
    }

    @After
    public void closeApp() {
        // Either field may be null, because a test may not build it or may already have destroyed
        // it and cleared it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        // Theme and EventBus state are singletons, so they are reset here for the next test in the
        // process.
        ThemeManager.getInstance().unloadTheme();
        EventBus.getDefault().removeAllStickyEvents();
        DataManager.getInstance().setDatabase(null);
    }

    protected SharedPreferences.Editor prefs() {
        // Every call returns a new editor, so callers must commit the values they put.
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    /** The service that MainActivity binds when it starts. */
    protected MusicService bindService() {
        // The service is only created, not started. Its onBind binder is registered for the
        // MusicService component, so the activity's bindService receives this same instance. This
        // must run before startMain.
        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
        return service.get();
    }

    /** Files that MediaPlayer plays for 60 s, queued in the bound service. */
    protected void enqueue(File... files) throws InterruptedException {
        // The count is read before queueing, so the wait aims at the total that is expected: with
        // 1 track already queued and 2 files, it waits for 3.
        int count = service.get().getQueue().getTrackCount();
        for (File f : files) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
            service.get().enqueueFile(f);
        }
        idleUntil(() -> service.get().getQueue().getTrackCount() == count + files.length);
    }

    protected MainActivity startMain() {
        return startMain(null);
    }

    protected MainActivity startMain(Intent intent) {
        // setup() takes the activity through create, start, resume and making it visible; the
        // looper is then run so work posted during start-up is done before the activity is
        // returned.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Runs the main looper while the service, loaders and tasks work on their own threads. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds with a 20 ms sleep each, about 5 s, then the final assert fails the
        // test if the condition never became true.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
