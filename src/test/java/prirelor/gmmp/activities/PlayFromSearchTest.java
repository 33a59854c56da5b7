package prirelor.gmmp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.license.LicenseValidator;

/**
 * U7 play from search: a MEDIA_PLAY_FROM_SEARCH intent (as a voice assistant sends it) reaching
 * MainActivity, with the real MusicService bound over a scanned library of two albums.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayFromSearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ActivityController<MainActivity> controller;
    private ServiceController<MusicService> service;
    private File second;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field trialManager = LicenseValidator.class.getDeclaredField("trialManager");
        trialManager.setAccessible(true);
        trialManager.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        TestLibrary.open(app);
        File music = tmp.newFolder("Music");
        File first = AudioFiles.tagged(music, "a.wav", 1, "Alpha", "First", "One", 1, 2001, "Rock");
        second = AudioFiles.tagged(music, "b.wav", 1, "Beta", "Second", "Two", 1, 2002, "Jazz");
        for (File f : new File[]{first, second}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        Intent scan = new Intent("prirelor.gmmp.filescanservice.scan")
                .putExtra("folders", new String[]{music.getAbsolutePath()})
                .putExtra("ignore_folders", new String[0]);
        Method work = FileScanService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(FileScanService.class).create().get(), scan);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("trial_welcome_shown", true)
                .putInt("whats_new_version", 179)
                .putBoolean("scanner_initial_scan", true)
                .putBoolean("audio_gmae_enabled", false)
                .commit();

        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        service.destroy();
        EventBus.getDefault().removeAllStickyEvents();
        DataManager.getInstance().setDatabase(null);
    }

    private static Intent albumSearch() {
        return new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)
                .putExtra("query", "Second on prirelor music player")
                .putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE)
                .putExtra(MediaStore.EXTRA_MEDIA_ARTIST, "Beta")
                .putExtra(MediaStore.EXTRA_MEDIA_ALBUM, "Second");
    }

    private void assertPlaysTheSecondAlbum() throws InterruptedException {
        MusicService musicService = service.get();
        BooleanSupplier done = () -> SelectionEvent.currentSelection() == 2
                && second.getPath().equals(String.valueOf(musicService.getQueue().getCurrentTrack()));
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(second.getPath(), String.valueOf(musicService.getQueue().getCurrentTrack()));
        assertEquals(2, SelectionEvent.currentSelection());
        assertEquals(1, musicService.getQueue().getTrackCount());
    }

    @Test
    public void launchSearchPlaysTheMatchingAlbum() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, albumSearch()).setup();

        assertPlaysTheSecondAlbum();
    }

    @Test
    public void searchReachingTheOpenScreenPlaysTheMatchingAlbum() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        controller.newIntent(albumSearch());

        assertPlaysTheSecondAlbum();
    }
}
