package prirelor.gmmp.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;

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

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.license.LicenseValidator;

/**
 * U28 search: MainActivity started on the search screen over a scanned library; typing in the
 * search field runs the live search, and the results narrow as the text grows.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceController<MusicService> service;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field trialManager = LicenseValidator.class.getDeclaredField("trialManager");
        trialManager.setAccessible(true);
        trialManager.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        TestLibrary.open(app);
        File music = tmp.newFolder("Music");
        AudioFiles.tagged(music, "a.wav", 1, "Band", "Alb", "Zebra one", 1, 2004, "Rock");
        AudioFiles.tagged(music, "b.wav", 1, "Band", "Alb", "Zebra two", 2, 2004, "Rock");
        AudioFiles.tagged(music, "c.wav", 1, "Band", "Alb", "Lion", 3, 2004, "Rock");
        Intent scan = new Intent("prirelor.gmmp.filescanservice.scan")
                .putExtra("folders", new String[]{music.getAbsolutePath()})
                .putExtra("ignore_folders", new String[0]);
        Method work = FileScanService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(FileScanService.class).create().get(), scan);
        // ui_starting_view 8 opens the search screen (drawer entry 5)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("scanner_initial_scan", true)
                .putString("ui_starting_view", "8").commit();

        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        service.destroy();
        EventBus.getDefault().removeAllStickyEvents();
        DataManager.getInstance().setDatabase(null);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private int rows(SearchFragment search) {
        ListAdapter adapter = search.getListAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Test
    public void typingRunsTheLiveSearch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(SearchFragment.class.getName());
        EditText field = search.getView().findViewById(R.id.search_edit_text);

        field.setText("zebra");
        idleUntil(() -> rows(search) > 0);
        int zebras = rows(search);

        field.setText("zebra two");
        idleUntil(() -> rows(search) > 0 && rows(search) < zebras);
    }
}
