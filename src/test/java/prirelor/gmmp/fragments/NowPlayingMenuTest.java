/*
 * Uses the now-playing menu of a running MainActivity and checks the result in the bound
 * MusicService, in the toasts, or in a playlist file on disk. setUp writes a 1024-byte song.mp3,
 * tells Robolectric's ShadowMediaPlayer that its duration is 300000 ms with no preparation delay,
 * queues it, posts ObjectEvent 1 and waits until the player reports that duration. Only then does
 * it start the activity. Each test picks a menu item with a RoboMenuItem and then works the
 * dialog, the picker activity or the toast that item brings up.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import prirelor.gmmp.activities.FragmentHolderActivity;
import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.scanner.LibraryScanTest;
import prirelor.gmmp.events.ObjectEvent;

/**
 * Now-playing menu (and add to playlist from it): MainActivity bound to the real
 * MusicService playing a five-minute file; menu items chosen in the now-playing fragment, the
 * result read from the service or the playlist file.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingMenuTest extends MainScreenTestBase {
    private NowPlayingFragment nowPlaying;

    @Before
    public void setUp() throws Exception {
        prefs().putBoolean("scanner_initial_scan", true)
                .putBoolean("audio_gmae_enabled", false).commit();

        File song = tmp.newFile("song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            // The file only has to exist on disk. The media length comes from the registered
            // MediaInfo below and not from the file's content.
            out.write(new byte[1024]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(300000, 0));

        bindService();
        service.get().enqueueFile(song);
        idleUntil(() -> service.get().getQueue().getTrackCount() == 1);
        ObjectEvent.post(1);
        // Waiting for the full 300000 ms duration means the player is prepared before the activity
        // and the tests act on it.
        idleUntil(() -> service.get().getPlayerDuration() == 300000);

        startMain();
        nowPlaying = (NowPlayingFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.now_playing_fragment);
    }

    @Test
    public void jumpToTimeSeeksToThePickedTime() throws Exception {
        nowPlaying.onOptionsItemSelected(new RoboMenuItem(R.id.menu_nowplaying_jumptotime));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(nowPlaying.getString(R.string.set_time), shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.time_select_hour_text)).setText("0");
        ((EditText) dialog.findViewById(R.id.time_select_minute_text)).setText("02");
        ((EditText) dialog.findViewById(R.id.time_select_second_text)).setText("05");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil(() -> service.get().getPlayerPosition() >= 125000);
        // The upper bound of 130000 ms leaves room for playback moving on after the seek, while
        // still catching a wrong target.
        assertTrue(service.get().getPlayerPosition() < 130000);
    }

    @Test
    public void addToPlaylistAppendsThePlayingSongToTheChosenPlaylist() throws Exception {
        File lists = tmp.newFolder("Lists");
        File m3u = new File(lists, "mix.m3u");
        try (FileOutputStream out = new FileOutputStream(m3u)) {
            // Starts the playlist with only its header, so any song.mp3 found in it later must
            // come from the append.
            out.write("#EXTM3U\n".getBytes());
        }
        // The playlist has to be scanned into the library before the picker can list it.
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", lists);

        nowPlaying.onOptionsItemSelected(new RoboMenuItem(R.id.menu_nowplaying_add_to_playlist));
        Intent picker = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FragmentHolderActivity.class.getName(), picker.getComponent().getClassName());

        // The intent the fragment sent is replayed into a real FragmentHolderActivity, because
        // Robolectric only records started activities and does not open them.
        FragmentHolderActivity holder = Robolectric.buildActivity(FragmentHolderActivity.class, picker).setup().get();
        idleUntil(() -> {
            ListFragment save = (ListFragment) holder.getSupportFragmentManager().findFragmentById(R.id.fragment_slot);
            // The test waits until mix.m3u is the only row, so row 0 below is certain to be that
            // playlist.
            return save.getListAdapter() != null && save.getListAdapter().getCount() == 1;
        });
        ListView rows = ((ListFragment) holder.getSupportFragmentManager().findFragmentById(R.id.fragment_slot)).getListView();
        rows.performItemClick(rows.getChildAt(0), 0, 0);

        // The picker finishing is the sign that the append is done, and only then is the file
        // read.
        idleUntil(holder::isFinishing);
        String written = new String(java.nio.file.Files.readAllBytes(m3u.toPath()));
        assertTrue(written, written.contains("song.mp3"));
    }

    @Test
    public void stopAfterCurrentTogglesWithItsToast() {
        nowPlaying.onOptionsItemSelected(new RoboMenuItem(R.id.menu_nowplaying_stop_after_current));
        assertEquals(nowPlaying.getString(R.string.stopping_after_current_track), ShadowToast.getTextOfLatestToast());

        // The same item chosen twice toggles the mode, and each state shows its own toast text.
        nowPlaying.onOptionsItemSelected(new RoboMenuItem(R.id.menu_nowplaying_stop_after_current));
        assertEquals(nowPlaying.getString(R.string.stopping_after_current_track_cancel), ShadowToast.getTextOfLatestToast());
    }
}
