/*
 * Checks the tablet split layout of the main screen over a two-album library. setUp writes two
 * tagged WAV files, scans them into the library, binds the service and stores preferences that
 * skip the first-run screens and select pager navigation with split mode. It then unloads the
 * theme, so that startMain builds the activity under these preferences. One test checks the
 * now-playing pane, the page count, the albums count text and the overflow popup. The other sends
 * the hardware search key and checks which page and fragment it opens.
 */
package prirelor.gmmp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.scanner.LibraryScanTest;
import prirelor.gmmp.fragments.split.SplitAlbumsFragment;
import prirelor.gmmp.fragments.split.SplitNowPlayingFragment;
import prirelor.gmmp.fragments.split.SplitSearchFragment;
import prirelor.gmmp.theme.ThemeManager;

/**
 * Tablet split mode: the "View Pager" navigation with ui_tablet_split_mode on, over a scanned
 * library of two albums.
 */
@RunWith(RobolectricTestRunner.class)
public class SplitModeTest extends MainScreenTestBase {
    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("Music");
        AudioFiles.tagged(music, "a.wav", 1, "Alpha", "First", "One", 1, 2001, "Rock");
        AudioFiles.tagged(music, "b.wav", 1, "Beta", "Second", "Two", 1, 2002, "Jazz");
        // The scan runs before the activity starts, so the library already holds the two albums
        // that the "Albums: 2" assertion counts.
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);

        bindService();
        // The initial-scan and welcome flags are preset so startup goes straight to the main
        // screen; commit() writes them synchronously before startMain reads them.
        prefs().putBoolean("scanner_initial_scan", true)
                .putBoolean("trial_welcome_shown", true)
                .putInt("whats_new_version", 179)
                .putString("ui_theme_id", "Default")
                .putString("ui_theme_base", "Holo Dark")
                .putString("ui_navigation_style", "View Pager")
                .putBoolean("ui_tablet_split_mode", true)
                .putString("ui_quicknav_enabled_views4", "0,2,9")
                .putString("ui_quicknav_view_order2", "2,0,9")
                .commit();
        // Dropping the loaded theme makes the next theme load read ui_theme_id and ui_theme_base
        // from the preferences just written.
        ThemeManager.getInstance().unloadTheme();
    }

    @Test
    public void nowPlayingPaneBesideSplitListsWhoseOverflowPopsUpTheListMenu() throws Exception {
        MainActivity activity = startMain();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.now_playing_pane_id)
                instanceof SplitNowPlayingFragment);
        ViewPager pager = activity.findViewById(R.id.fragment_main_id);
        assertEquals(3, pager.getAdapter().getCount());

        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand the found fragment back.
        SplitAlbumsFragment[] albums = new SplitAlbumsFragment[1];
        // The count text is filled in later than the fragment is created, so the condition waits
        // for three things in order: the fragment is attached, it has a view, and its text is
        // nonempty.
        idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof SplitAlbumsFragment) {
                    albums[0] = (SplitAlbumsFragment) f;
                }
            }
            if (albums[0] == null || albums[0].getView() == null) {
                return false;
            }
            TextView count = albums[0].getView().findViewById(R.id.split_menu_bar_text);
            return count.getText().length() > 0;
        });
        TextView count = albums[0].getView().findViewById(R.id.split_menu_bar_text);
        // Two distinct albums were scanned, so the bar reads the albums label followed by ": 2".
        assertEquals(activity.getString(R.string.albums) + ": 2", count.getText().toString());

        albums[0].getView().findViewById(R.id.split_overflow_button).performClick();
        // getLatestPopupMenu returns the last popup shown, so a non-null result proves the
        // overflow click opened one.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        // The popup holds the list's own options; its sort item opens the album sort dialog.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_lib_sort));
        assertEquals(activity.getString(R.string.pref_lib_album_sort_dialogtitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** The hardware SEARCH key, where the split layout holds its own search page class. */
    @Test
    public void searchKeyOpensTheSplitSearchPage() {
        MainActivity activity = startMain();

        // onKeyDown returns true only if the activity handled the search key.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
        // Idling the main looper lets the page switch and the fragment transaction it queues
        // finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.fragment_main_id);
        assertEquals(2, pager.getCurrentItem());
        // The tag ends in the page position 2, the same position the pager reports as current.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:2131230863:2")
                instanceof SplitSearchFragment);
    }
}
