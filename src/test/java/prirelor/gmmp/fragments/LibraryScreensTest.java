/*
 * Exercises the library screens of MainActivity on a library scanned from two tagged songs, "One"
 * by Alpha and "Two" by Beta. setUp opens the library from the drawer and waits until the artists
 * page lists both artists. The helpers lay out lists, open row popups, call popup items and switch
 * the pager to the songs page. The tests check the browse levels, playing and deleting songs,
 * popup enqueue and tag editor launches, the sort dialog and the multi-select action bar, using
 * the service's queue, started activities and files on disk.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.activities.TagEditorActivity;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.scanner.LibraryScanTest;
import prirelor.gmmp.input.ActionModeCallback;

/**
 * Library container, browse levels, playing a song row, the row popup and multi-select: a library
 * scanned from two tagged files, opened from the drawer of MainActivity; rows tapped, the artists
 * tab tapped again, the sort menu used, popups opened from the row overflow, rows checked into the
 * action bar; the result read from the queue, the started activity and the disk.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest extends MainScreenTestBase {
    private MainActivity activity;
    private ViewArtistFragment artists;
    private File music;

    @Before
    public void setUp() throws Exception {
        music = tmp.newFolder("Music");
        AudioFiles.tagged(music, "a.wav", 1, "Alpha", "First", "One", 1, 2001, "Rock");
        AudioFiles.tagged(music, "b.wav", 1, "Beta", "Second", "Two", 1, 2002, "Jazz");
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);
        // With album artists off the artists page lists track artists, so the songs tagged later
        // with album artist "Various" still appear under Alpha and Beta.
        prefs().putBoolean("scanner_initial_scan", true)
                .putBoolean("lib_artist_show_album_artists", false).commit();

        // MainActivity binds the real MusicService; its connection lets the screens load.
        bindService();

        activity = startMain();
        ((ViewGroup) activity.findViewById(R.id.drawer_items_list)).findViewWithTag(1).performClick();
        // library() can still be null right after the drawer click, so the lookup sits inside the
        // wait.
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
        // Click stage 2 means the artist row opened the album level.
        idleUntil(() -> artists.getClickStage() == 2);

        ViewGroup tabs = (ViewGroup) library.m_PagerTabStrip.getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        // Both sides are upper-cased, so a tab strip that capitalises its labels still matches.
        assertEquals(activity.getString(R.string.artists).toUpperCase(),
                ((TextView) tabs.getChildAt(0)).getText().toString().toUpperCase());
        // Tapping the current artists tab again must return to stage 1, the artist list.
        tabs.getChildAt(0).performClick();
        idleUntil(() -> artists.getClickStage() == 1);
    }

    @Test
    public void songRowPlaysTheSongWithItsToast() throws Exception {
        ListView list = songs().getListView();

        // row 0 is the list's header; the two songs follow
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));

        idleUntil(() -> service.get().getQueue().getTrackCount() > 0);
        // The toast names the song that started playing, "One" from a.wav.
        assertEquals(activity.getString(R.string.playing_toast, "One"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sortMenuShowsTheSortChoices() {
        artists.onOptionsItemSelected(new RoboMenuItem(R.id.menu_lib_sort));

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.pref_lib_artist_sort_dialogtitle), dialog.getTitle().toString());
        // The dialog must offer one item per entry in the artist sort array.
        assertEquals(activity.getResources().getStringArray(R.array.pref_lib_artist_sort_entries).length,
                dialog.getItems().length);
    }

    /**
     * Measures and lays out a list at 480 by 800 so its row views exist for getChildAt.
     */
    private ListView laidOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private PopupMenu popupOf(ListView list, int row) {
        laidOut(list).getChildAt(row).findViewById(R.id.listitem_overflow_button).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * Calls the popup's click listener directly with the item, without the popup being shown.
     */
    private static void choose(PopupMenu popup, int id) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    /**
     * Switches the pager to page 2 and waits for three rows: the header and the two songs.
     */
    private SongFragment songs() throws InterruptedException {
        LibraryFragment library = library();
        library.m_ViewPager.setCurrentItem(2);
        // One-element array so the lambda can hand the fragment it found back to this method.
        SongFragment[] songs = new SongFragment[1];
        idleUntil(() -> {
            songs[0] = (SongFragment) library.getCurrentFragment();
            return songs[0] != null && songs[0].getListAdapter() != null && songs[0].getListAdapter().getCount() == 3;
        });
        return songs[0];
    }

    @Test
    public void artistPopupEnqueuesItsSongsAndOpensTheTagEditorForTheArtist() throws Exception {
        ListView list = artists.getListView();
        PopupMenu popup = popupOf(list, 0);
        assertFalse(popup.getMenu().findItem(R.id.contextmenu_rating).isVisible());
        choose(popup, R.id.contextmenu_enqueue);
        // Alpha has one song, so enqueueing the artist adds just a.wav.
        idleUntil(() -> service.get().getQueue().getTrackCount() == 1);
        assertTrue(service.get().getQueue().getTrack(0).toString().endsWith("a.wav"));

        choose(popupOf(list, 0), R.id.contextmenu_tag_editor);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The tag editor gets editor_type 1 and the artist row's adapter id as item_id.
        assertEquals(1, editor.getIntExtra("editor_type", -1));
        assertEquals(list.getAdapter().getItemId(0), editor.getLongExtra("item_id", -1));
    }

    /** A song on the album "Mix" whose album artist is "Various", so both artists share one album. */
    private void onMix(String name, String artist, String title) throws Exception {
        // Reopens the tagged file with the extra true flag and sets the album artist, and save
        // must report success.
        Tag tag = new Tag(AudioFiles.tagged(new File(music, "Mix"), name, 1, artist, "Mix", title, 1, 2003, "Pop")
                .getAbsolutePath(), true);
        tag.setAlbumArtist("Various");
        assertTrue(tag.save());
    }

    @Test
    public void albumPopupUnderAnArtistEnqueuesOnlyThatArtistsSongs() throws Exception {
        onMix("c.wav", "Alpha", "Three");
        onMix("d.wav", "Beta", "Four");
        // Rescans so the library picks up the two Mix songs and their album artist.
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);

        ListView list = artists.getListView();
        // The current artist adapter is kept so the wait below can tell when it has been replaced
        // by the album list.
        Object artistRows = artists.getListAdapter();
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        // Alpha's albums: the "All songs" header, "First" and the shared "Mix"
        idleUntil(() -> artists.getClickStage() == 2 && artists.getListAdapter() != artistRows
                && artists.getListAdapter() != null && artists.getListAdapter().getCount() == 3);

        // Row 2 is the shared "Mix" album under Alpha.
        choose(popupOf(list, 2), R.id.contextmenu_enqueue);
        idleUntil(() -> service.get().getQueue().getTrackCount() > 0);
        // Waiting for any track and then asserting exactly one means Beta's d.wav, which is on the
        // same album, would fail the test instead of being waited past.
        assertEquals(1, service.get().getQueue().getTrackCount());
        assertTrue(service.get().getQueue().getTrack(0).toString().endsWith("c.wav"));
    }

    @Test
    public void songPopupDeleteAsksThenRemovesTheFile() throws Exception {
        SongFragment songs = songs();
        PopupMenu popup = popupOf(songs.getListView(), 1);
        // Song popups show the rating item that artist and folder popups hide.
        assertTrue(popup.getMenu().findItem(R.id.contextmenu_rating).isVisible());
        choose(popup, R.id.contextmenu_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing delete only opens the confirmation dialog; the file stays on disk until it is
        // confirmed.
        assertTrue(new File(music, "a.wav").exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !new File(music, "a.wav").exists());
        // Only the chosen song's file is removed; b.wav must remain.
        assertTrue(new File(music, "b.wav").exists());
        // the list is reloaded without the deleted song
        idleUntil(() -> songs.getListAdapter().getCount() == 2);
    }

    @Test
    public void selectedArtistsArePlayedFromTheActionBar() throws Exception {
        ListView list = laidOut(artists.getListView());
        // Checking rows starts the multi-select action mode held by the fragment's listener.
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        // multiChoiceListener and actionMode are private, so reflection reads them to call the
        // action item as the action bar would.
        Field field = MusicLibraryFragment.class.getDeclaredField("multiChoiceListener");
        field.setAccessible(true);
        ActionModeCallback callback = (ActionModeCallback) field.get(artists);
        Field modeField = ActionModeCallback.class.getDeclaredField("actionMode");
        modeField.setAccessible(true);
        assertTrue(callback.isActive());

        callback.onActionItemClicked((ActionMode) modeField.get(callback), new RoboMenuItem(R.id.contextmenu_play));
        // Both checked artists' songs are queued, and the action mode ends after the action.
        idleUntil(() -> service.get().getQueue().getTrackCount() == 2);
        assertFalse(callback.isActive());
    }
}
