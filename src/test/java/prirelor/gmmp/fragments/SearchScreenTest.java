/*
 * Scans four tagged wav files into the library, sets the starting view to the search screen, and
 * binds MusicService through MainScreenTestBase. The tests then drive the text field of
 * SearchFragment. Typing alone is expected to fill the list. The done key runs a search whose
 * SeparatedListAdapter groups rows under section names. Every check waits with idleUntil, because
 * results appear only after main-looper work has run. rows treats a missing adapter as an empty
 * list, so the polling predicates never dereference null.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ListAdapter;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.adapters.SeparatedListAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.scanner.LibraryScanTest;

/**
 * Search: MainActivity started on the search screen over a scanned library; typing in the
 * search field runs the live search, and the results narrow as the text grows; a search run from
 * the keyboard's done key lists its results in the sections Artist, Album artist, Album, Song,
 * Filename, Playlist, and a tapped song row plays.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest extends MainScreenTestBase {
    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("Music");
        // Two titles share "Zebra", so "zebra" matches more songs than "zebra two"; band.wav has
        // artist Other but album Bandwagon and a filename containing "band", so "band" matches
        // through several fields.
        AudioFiles.tagged(music, "a.wav", 1, "Band", "Alb", "Zebra one", 1, 2004, "Rock");
        AudioFiles.tagged(music, "b.wav", 1, "Band", "Alb", "Zebra two", 2, 2004, "Rock");
        AudioFiles.tagged(music, "c.wav", 1, "Band", "Alb", "Lion", 3, 2004, "Rock");
        AudioFiles.tagged(music, "band.wav", 1, "Other", "Bandwagon", "Tune", 1, 2005, "Pop");
        // The scan runs before the service is bound and the screen is started, so the database
        // already holds the four songs when the search runs.
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);
        // ui_starting_view 8 opens the search screen (drawer entry 5)
        prefs().putBoolean("scanner_initial_scan", true)
                .putString("ui_starting_view", "8").commit();

        bindService();
    }

    private int rows(SearchFragment search) {
        ListAdapter adapter = search.getListAdapter();
        // The fragment has no list adapter until the first results are set; this counts that case
        // as zero rows.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Test
    public void typingRunsTheLiveSearch() throws Exception {
        startMain();
        SearchFragment search = (SearchFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(SearchFragment.class.getName());
        EditText field = search.getView().findViewById(R.id.search_edit_text);

        field.setText("zebra");
        // The row count for "zebra" is recorded once it is nonzero; the second wait then needs a
        // nonzero count below it. Example: both Zebra songs match at first, and only "Zebra two"
        // matches after.
        idleUntil(() -> rows(search) > 0);
        int zebras = rows(search);

        field.setText("zebra two");
        idleUntil(() -> rows(search) > 0 && rows(search) < zebras);
    }

    private SearchFragment searchFor(String text) throws Exception {
        startMain();
        SearchFragment search = (SearchFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(SearchFragment.class.getName());
        EditText field = search.getView().findViewById(R.id.search_edit_text);
        field.setText(text);
        // Sends the done action straight to the field, as the soft keyboard would, to start the
        // full search rather than only the live one.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return search;
    }

    @Test
    public void resultsComeInTheirSectionsInOrder() throws Exception {
        // Enables every search category, so the order of the resulting sections can be compared.
        prefs().putString("search_categories_v2", "1,2,3,4,5,6").commit();
        SearchFragment search = searchFor("band");
        java.util.List<String> sections = new java.util.ArrayList<>();
        idleUntil(() -> {
            // The predicate runs again on each poll, so the list is rebuilt each time rather than
            // growing.
            sections.clear();
            SeparatedListAdapter adapter = (SeparatedListAdapter) search.getListAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                String name = adapter.getSectionName(i);
                // Header rows are skipped, and each section name is kept only at its first
                // appearance, so the list records section order.
                if (!name.equals("Header") && !sections.contains(name)) {
                    sections.add(name);
                }
            }
            // Five is the count expected: setUp creates no playlist, so no Playlist section is
            // listed even though that category is enabled.
            return sections.size() == 5;
        });
        android.content.Context c = controller.get();
        assertEquals(java.util.Arrays.asList(c.getString(R.string.artist), c.getString(R.string.albumartist),
                c.getString(R.string.album), c.getString(R.string.song), c.getString(R.string.filename)), sections);
    }

    @Test
    public void tappingASongRowPlaysIt() throws Exception {
        SearchFragment search = searchFor("lion");
        // "lion" matches only c.wav's title; the wait lasts until the last row falls under the
        // Song section, which makes that row the song to tap.
        idleUntil(() -> rows(search) > 0
                && controller.get().getString(R.string.song).equals(((SeparatedListAdapter) search.getListAdapter()).getSectionName(rows(search) - 1)));
        int row = rows(search) - 1;
        ListView list = search.getListView();
        // The ListView has no child views until it is measured and laid out; without this,
        // getChildAt(row) would be null.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Position and adapter item id are passed as a real tap delivers them to the click
        // listener.
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        idleUntil(() -> service.get().getQueue().getTrackCount() > 0);
        // The queued current track must be c.wav, the file tagged "Lion".
        assertTrue(String.valueOf(service.get().getQueue().getCurrentTrack()).endsWith("c.wav"));
    }
}
