package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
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
import prirelor.gmmp.adapters.SeparatedListAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.license.LicenseValidator;

/**
 * U28 search: MainActivity on the search screen over a scanned library; a search run from the
 * keyboard's done key lists its results in the sections Artist, Album artist, Album, Song,
 * Filename, Playlist, and a tapped song row plays.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSectionsTest {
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
        AudioFiles.tagged(music, "band.wav", 1, "Other", "Bandwagon", "Tune", 1, 2005, "Pop");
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

    private SearchFragment searchFor(String text) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(SearchFragment.class.getName());
        EditText field = search.getView().findViewById(R.id.search_edit_text);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return search;
    }

    @Test
    public void resultsComeInTheirSectionsInOrder() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("search_categories_v2", "1,2,3,4,5,6").commit();
        SearchFragment search = searchFor("band");
        java.util.List<String> sections = new java.util.ArrayList<>();
        idleUntil(() -> {
            sections.clear();
            SeparatedListAdapter adapter = (SeparatedListAdapter) search.getListAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                String name = adapter.getSectionName(i);
                if (!name.equals("Header") && !sections.contains(name)) {
                    sections.add(name);
                }
            }
            return sections.size() == 5;
        });
        android.content.Context c = controller.get();
        assertEquals(java.util.Arrays.asList(c.getString(R.string.artist), c.getString(R.string.albumartist),
                c.getString(R.string.album), c.getString(R.string.song), c.getString(R.string.filename)), sections);
    }

    @Test
    public void tappingASongRowPlaysIt() throws Exception {
        SearchFragment search = searchFor("lion");
        idleUntil(() -> rows(search) > 0
                && controller.get().getString(R.string.song).equals(((SeparatedListAdapter) search.getListAdapter()).getSectionName(rows(search) - 1)));
        int row = rows(search) - 1;
        ListView list = search.getListView();
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        idleUntil(() -> service.get().getQueue().getTrackCount() > 0);
        assertTrue(String.valueOf(service.get().getQueue().getCurrentTrack()).endsWith("c.wav"));
    }
}
