/*
 * Gives every service test the same starting point: a freshly opened test library, preferences
 * that point the scan folders at the temp directory with the engine off, and a MusicService
 * created before each test and destroyed after it. Tests create files with wav, index them with
 * scanLibrary, and drive the service through events or direct calls. They then poll with waitFor,
 * which idles the main looper between checks because work posted there does not run otherwise
 * under Robolectric. The small getters turn queue and player state into strings, so assertions
 * compare file paths directly.
 */
package prirelor.gmmp.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.crypto.SecretKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.license.AesCipher;
import prirelor.gmmp.license.LicenseValidator;
import prirelor.gmmp.license.TrialManager;

/**
 * MusicService built by Robolectric on a fresh library, with real WAV files in a temp folder played
 * through PlayerManager's MediaPlayer (the engine is off): each file lasts 60 s for the player.
 */
public abstract class ServiceTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Not final, so that a test can build a new service mid-test; stopService destroys whichever
     * controller is current then.
     */
    protected ServiceController<MusicService> controller;
    protected MusicService service;

    @Before
    public void startService() throws Exception {
        TestLibrary.open(app);
        // Written before the service is created so it starts with these settings, and committed so
        // they are stored at once.
        prefs().edit().putBoolean("audio_gmae_enabled", false)
                .putString("file_scan_folders_string", tmp.getRoot().getAbsolutePath()).commit();
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
    }

    @After
    public void stopService() {
        // Guards against create having failed before the controller was assigned.
        if (controller != null) {
            controller.destroy();
        }
        // The default EventBus lives for the whole process, so sticky events left by one test
        // would be seen by the next.
        EventBus.getDefault().removeAllStickyEvents();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected File wav(String path) throws Exception {
        File f = new File(tmp.getRoot(), path);
        // The path may name subfolders, and the file is written into its parent; registering
        // MediaInfo makes ShadowMediaPlayer accept the path with a 60000 ms duration.
        AudioFiles.wav(f.getParentFile(), f.getName(), 1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        return f;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds with a 10 ms sleep each, roughly 10 s plus idling time; each round
        // idles the main looper first so that posted work and broadcasts run before the check.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // One last check after the loop fails with a message; exceptions thrown by the condition
        // propagate unchanged.
        assertTrue("condition not reached", condition.call());
    }

    /**
     * An existing install whose trial began daysAgo days ago (it lasts 14), kept as TrialManager
     * keeps it: the key in gmmp.key and the trial file holding, encrypted, its class, trial version,
     * start date and app version. The validator's trial reading is dropped, so it reads this one.
     */
    public static void trialStartedDaysAgo(Context context, int daysAgo) throws Exception {
        // Clears LicenseValidator's static cached trialManager by reflection, so the next read
        // builds a new one from the files written below.
        Field cached = LicenseValidator.class.getDeclaredField("trialManager");
        cached.setAccessible(true);
        cached.set(null, null);
        SecretKey key = AesCipher.generateKey();
        // The key is serialized with ObjectOutputStream into the app's files directory.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), "gmmp.key")))) {
            out.writeObject(key);
        }
        String start = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - daysAgo * 24L * 60 * 60 * 1000));
        File trialFile = new File(Environment.getExternalStorageDirectory(), "gmmp/x/DONT_DELETE");
        trialFile.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(trialFile)) {
            for (String line : new String[]{TrialManager.class.getName(), "6", start, "45276"}) {
                // Each value is encrypted on its own and written as one line, in the order listed.
                out.println(AesCipher.encrypt(key, line));
            }
        }
    }

    /** The library scan the folder screens start (FileScanService), so the files get song ids. */
    protected void scanLibrary(File folder) throws Exception {
        // The intent carries the one folder to scan and an empty ignore list.
        Intent scan = new Intent("prirelor.gmmp.filescanservice.scan")
                .putExtra("folders", new String[]{folder.getAbsolutePath()})
                .putExtra("ignore_folders", new String[0]);
        // onHandleWork is called by reflection on a fresh FileScanService, so the scan has run
        // when invoke returns instead of waiting in the service's work queue.
        Method work = FileScanService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(FileScanService.class).create().get(), scan);
    }

    protected int state() {
        // The play state selection that the tests compare with numbers.
        return service.playState.getSelection();
    }

    protected String queued(int index) {
        // String.valueOf gives "null" for a missing track, so comparisons fail rather than throw.
        return String.valueOf(service.queue.getTrack(index));
    }

    protected String current() {
        return String.valueOf(service.queue.getCurrentTrack());
    }

    protected String playing() {
        return String.valueOf(service.player.getCurrentSource());
    }

    protected void enqueue(File... files) throws Exception {
        // The count is taken before enqueueing, and the wait expects exactly count + files.length,
        // so nothing else may change the queue meanwhile.
        int count = service.queue.getTrackCount();
        for (File f : files) {
            service.enqueueFile(f);
        }
        waitFor(() -> service.queue.getTrackCount() == count + files.length);
    }
}
