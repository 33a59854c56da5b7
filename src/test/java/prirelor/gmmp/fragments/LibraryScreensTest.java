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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
 * U14 library container, U15 browse levels and U16 playing a song row: a library scanned from
 * tagged files, opened from the drawer of MainActivity; rows tapped, the artists tab tapped again,
 * the sort menu used.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceController<MusicService> service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewArtistFragment artists;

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
        AudioFiles.tagged(music, "a.wav", 1, "Alpha", "First", "One", 1, 2001, "Rock");
        AudioFiles.tagged(music, "b.wav", 1, "Beta", "Second", "Two", 1, 2002, "Jazz");
        Intent scan = new Intent("prirelor.gmmp.filescanservice.scan")
                .putExtra("folders", new String[]{music.getAbsolutePath()})
                .putExtra("ignore_folders", new String[0]);
        Method work = FileScanService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(FileScanService.class).create().get(), scan);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("scanner_initial_scan", true)
                .putBoolean("lib_artist_show_album_artists", false).commit();

        // MainActivity binds the real MusicService; its connection lets the screens load.
        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((ViewGroup) activity.findViewById(R.id.drawer_items_list)).findViewWithTag(1).performClick();
        idleUntil(() -> {
            artists = library() == null ? null : (ViewArtistFragment) library().getCurrentFragment();
            return artists != null && artists.getListAdapter() != null && artists.getListAdapter().getCount() == 2;
        });
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        service.destroy();
        EventBus.getDefault().removeAllStickyEvents();
        DataManager.getInstance().setDatabase(null);
    }

    /** Runs the main looper while the library's loaders work on their own threads. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private LibraryFragment library() {
        return (LibraryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LibraryFragment.class.getName());
    }

    @Test
    public void artistRowOpensAlbumsAndTappingTheTabAgainGoesBackToArtists() throws Exception {
        LibraryFragment library = library();
        ListView list = artists.getListView();

        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        idleUntil(() -> artists.getClickStage() == 2);

        ViewGroup tabs = (ViewGroup) library.m_PagerTabStrip.getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        assertEquals(activity.getString(R.string.artists).toUpperCase(),
                ((TextView) tabs.getChildAt(0)).getText().toString().toUpperCase());
        tabs.getChildAt(0).performClick();
        idleUntil(() -> artists.getClickStage() == 1);
    }

    @Test
    public void songRowPlaysTheSongWithItsToast() throws Exception {
        LibraryFragment library = library();
        library.m_ViewPager.setCurrentItem(2);
        SongFragment[] songs = new SongFragment[1];
        idleUntil(() -> {
            songs[0] = (SongFragment) library.getCurrentFragment();
            return songs[0] != null && songs[0].getListAdapter() != null && songs[0].getListAdapter().getCount() == 3;
        });
        ListView list = songs[0].getListView();

        // row 0 is the list's header; the two songs follow
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));

        idleUntil(() -> service.get().getQueue().getTrackCount() > 0);
        assertEquals(activity.getString(R.string.playing_toast, "One"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sortMenuShowsTheSortChoices() {
        artists.onOptionsItemSelected(new RoboMenuItem(R.id.menu_lib_sort));

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.pref_lib_artist_sort_dialogtitle), dialog.getTitle().toString());
        assertEquals(activity.getResources().getStringArray(R.array.pref_lib_artist_sort_entries).length,
                dialog.getItems().length);
    }
}
