package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.scanner.LibraryScanTest;

/**
 * U14 library container, U15 browse levels and U16 playing a song row: a library scanned from
 * tagged files, opened from the drawer of MainActivity; rows tapped, the artists tab tapped again,
 * the sort menu used.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest extends MainScreenTestBase {
    private MainActivity activity;
    private ViewArtistFragment artists;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("Music");
        AudioFiles.tagged(music, "a.wav", 1, "Alpha", "First", "One", 1, 2001, "Rock");
        AudioFiles.tagged(music, "b.wav", 1, "Beta", "Second", "Two", 1, 2002, "Jazz");
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);
        prefs().putBoolean("scanner_initial_scan", true)
                .putBoolean("lib_artist_show_album_artists", false).commit();

        // MainActivity binds the real MusicService; its connection lets the screens load.
        bindService();

        activity = startMain();
        ((ViewGroup) activity.findViewById(R.id.drawer_items_list)).findViewWithTag(1).performClick();
        idleUntil(() -> {
            artists = library() == null ? null : (ViewArtistFragment) library().getCurrentFragment();
            return artists != null && artists.getListAdapter() != null && artists.getListAdapter().getCount() == 2;
        });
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
