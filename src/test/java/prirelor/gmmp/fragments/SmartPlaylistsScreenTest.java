package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.activities.SmartEditorActivity;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.license.LicenseValidator;
import prirelor.gmmp.util.PreferenceUtil;

/**
 * U26 smart playlists screen and U27 smart playlist editor: MainActivity on the smart playlists
 * screen over a library scanned from two real files; the default playlists, their contents, the
 * popup and the editor's save are checked on disk and in the started activities.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartPlaylistsScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ServiceController<MusicService> service;
    private ActivityController<MainActivity> controller;
    private SmartPlaylistsFragment smart;
    private File smartDir;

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
        AudioFiles.tagged(music, "01.wav", 1, "Band", "Alb", "First", 1, 2004, "Rock");
        AudioFiles.tagged(music, "02.wav", 1, "Band", "Alb", "Second", 2, 2004, "Rock");
        Intent scan = new Intent("prirelor.gmmp.filescanservice.scan")
                .putExtra("folders", new String[]{music.getAbsolutePath()})
                .putExtra("ignore_folders", new String[0]);
        Method work = FileScanService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(FileScanService.class).create().get(), scan);
        // ui_starting_view 7 opens the smart playlists screen (drawer entry 4)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("scanner_initial_scan", true)
                .putBoolean("audio_gmae_enabled", false)
                .putString("ui_starting_view", "7").commit();
        smartDir = new File(Environment.getExternalStorageDirectory(), "gmmp/smart");

        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> {
            smart = (SmartPlaylistsFragment) controller.get().getSupportFragmentManager()
                    .findFragmentByTag(SmartPlaylistsFragment.class.getName());
            return smart != null && smart.getListAdapter() != null && smart.getListAdapter().getCount() == 3;
        });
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

    private ListView laidOutList() {
        ListView list = smart.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private int rowOf(String name) {
        for (int i = 0; i < smart.getListAdapter().getCount(); i++) {
            if (name.equals(((SmartPlaylistFile) smart.getListAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    private void choose(int row, int id) {
        laidOutList().getChildAt(row).findViewById(R.id.listitem_overflow_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void firstUseWritesTheDefaultsAndATapShowsTheMatchingSongs() throws Exception {
        assertTrue(PreferenceUtil.getBoolean2(app, "smart_default_created2", false));
        String added = app.getString(R.string.recently_added);
        assertTrue(new File(smartDir, added + ".spl").exists());
        assertTrue(new File(smartDir, app.getString(R.string.recently_played) + ".spl").exists());
        assertTrue(new File(smartDir, app.getString(R.string.most_played) + ".spl").exists());

        ListView list = laidOutList();
        int row = rowOf(added);
        list.performItemClick(list.getChildAt(row), row, 0);
        // the "All songs" header and the two scanned songs
        idleUntil(() -> smart.getListAdapter() != null && smart.getListAdapter().getCount() >= 3);
        assertEquals(1, smart.getLevel());
    }

    @Test
    public void popupEditOpensTheEditorAndDeleteRemovesTheFile() throws Exception {
        String played = app.getString(R.string.recently_played);
        choose(rowOf(played), R.id.contextmenu_edit);
        Intent editor = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SmartEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(new File(smartDir, played + ".spl").getPath(), editor.getStringExtra("spl_filename"));

        choose(rowOf(played), R.id.contextmenu_delete);
        idleUntil(() -> !new File(smartDir, played + ".spl").exists() && smart.getListAdapter() != null
                && smart.getListAdapter().getCount() == 2);
    }

    @Test
    public void editorRefusesAnEmptyRuleValueThenWritesANewPlaylist() throws Exception {
        ActivityController<SmartEditorActivity> edit = Robolectric.buildActivity(SmartEditorActivity.class,
                new Intent(app, SmartEditorActivity.class)).setup();
        SmartEditorActivity activity = edit.get();
        ((EditText) activity.findViewById(R.id.smart_name_text)).setText("Rock");

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertEquals(app.getString(R.string.empty_fields_are_not_allowed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(smartDir, "Rock.spl").exists());

        ((EditText) activity.findViewById(R.id.smart_value_editbox)).setText("Rock");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(new File(smartDir, "Rock.spl").exists());
        edit.destroy();
    }
}
