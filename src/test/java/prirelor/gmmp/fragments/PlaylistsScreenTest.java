/*
 * Opens a playlist from the playlists screen, reorders it by dragging, and checks that the back
 * key writes the new order to disk. setUp scans a Music folder with two tracks and mix.m3u (01.wav
 * then 02.wav) and binds the service. The test starts the activity itself, waits for the single
 * playlist row, taps it, and waits for the same fragment to switch to a PlaylistFileAdapter that
 * lists the two tracks. It then drags the first track's handle down to the second row and presses
 * back.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.adapters.PlaylistFileAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.scanner.LibraryScanTest;

/**
 * Playlist files and playlist editor: MainActivity started on the playlists screen over a
 * scanned m3u; the playlist tapped open, a track dragged by its handle, and the back key saves
 * the file.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsScreenTest extends MainScreenTestBase {
    private File m3u;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("Music");
        AudioFiles.tagged(music, "01.wav", 1, "Band", "Alb", "First", 1, 2004, "Rock");
        AudioFiles.tagged(music, "02.wav", 1, "Band", "Alb", "Second", 2, 2004, "Rock");
        m3u = new File(music, "mix.m3u");
        try (FileWriter w = new FileWriter(m3u)) {
            w.write("01.wav\n02.wav\n");
        }
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);
        // ui_starting_view 6 opens the playlists screen (drawer entry 3)
        prefs().putBoolean("scanner_initial_scan", true)
                .putString("ui_starting_view", "6").commit();

        bindService();
    }

    private static void touch(ListView list, int action, float x, float y) {
        // Both event times are the current uptime, and the event is recycled after dispatch to
        // return it to MotionEvent's pool.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void openedPlaylistReorderedAndSavedOnBack() throws Exception {
        MainActivity activity = startMain();
        // A one-element array lets the lambda below store the fragment it finds, because a lambda
        // can only capture effectively final locals.
        PlaylistsFragment[] playlists = new PlaylistsFragment[1];
        idleUntil(() -> {
            playlists[0] = (PlaylistsFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(PlaylistsFragment.class.getName());
            return playlists[0] != null && playlists[0].getListAdapter() != null
                    && playlists[0].getListAdapter().getCount() == 1;
        });
        ListView list = playlists[0].getListView();
        // Tapping the only row opens that playlist in the same fragment, which then uses a
        // PlaylistFileAdapter showing its two entries.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idleUntil(() -> playlists[0].getListAdapter() instanceof PlaylistFileAdapter
                && playlists[0].getListAdapter().getCount() == 2);

        // The list is laid out at 480 by 800 so its rows have real positions for the touch
        // coordinates below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View handle = list.getChildAt(0).findViewById(R.id.picker);
        // The x coordinate is the middle of the R.id.picker handle, so the drag starts on the
        // handle and not elsewhere on the row.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y0 = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
        float y1 = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y0);
        touch(list, MotionEvent.ACTION_MOVE, x, y1);
        // Dragging from the middle of row 0 to the middle of row 1 is expected to swap the two
        // entries.
        touch(list, MotionEvent.ACTION_UP, x, y1);

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The file is read straight after onKeyDown with no wait, so the save must be done by the
        // time the back key is handled. The swapped order puts 02.wav before 01.wav.
        String saved = new String(Files.readAllBytes(m3u.toPath()));
        assertTrue(saved, saved.indexOf("02.wav") >= 0 && saved.indexOf("02.wav") < saved.indexOf("01.wav"));
    }
}
