/*
 * Checks what the service broadcasts on play, pause, track completion, start and stop, and how it
 * reacts to network broadcasts. Every assertion reads Robolectric's record of intents the
 * application sent, filtered by action. Scrobbler targets are switched on through preferences
 * before anything plays. Each file is given a duration in ShadowMediaPlayer, then scanned and
 * enqueued, before ObjectEvent starts playback. Service setup, teardown, waitFor and prefs come
 * from ServiceTestBase.
 */
package prirelor.gmmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.ShuffleEvent;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Broadcasts: the scrobbler's and metadata broadcasts and the service state broadcasts and the
 * Wi-Fi state of a scanned, tagged file played and paused by the service, read from the recorded
 * intents.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest extends ServiceTestBase {

    /**
     * The record covers every broadcast since the application started, in send order. That is why
     * a size of 1 below means exactly one such broadcast in the whole test.
     */
    private List<Intent> sent(String action) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    /**
     * Returns null rather than throwing when nothing was sent, so waitFor conditions can check for
     * a missing broadcast first.
     */
    private Intent last(String action) {
        List<Intent> list = sent(action);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Test
    public void playAndPauseAnnounceTheTrackToScrobblersAndListeners() throws Exception {
        // Enables the three scrobbler targets read below, committed before playback starts.
        prefs().edit().putBoolean("gen_scrobble_simplelastfm2", true)
                .putBoolean("gen_scrobble_scrobbledroid", true)
                .putBoolean("gen_scrobble_tasker", true).commit();
        File f = AudioFiles.tagged(tmp.getRoot(), "a.wav", 1, "Artist A", "Album A", "Song A", 3, 2001, "Rock");
        // A 60000 duration keeps the track from completing during the play, pause and resume
        // checks.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(f.getAbsolutePath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        scanLibrary(tmp.getRoot());
        enqueue(f);

        ObjectEvent.post(1);
        // Three actions are awaited together because they arrive as separate broadcasts. The
        // assertions then read the latest of each.
        waitFor(() -> last("net.dinglisch.android.tasker.ACTION_TASK") != null
                && last("com.android.music.metachanged") != null
                && last("prirelor.gmmp.action.TRACK_CHANGE") != null);
        Intent lastfm = last("com.adam.aslfms.notify.playstatechanged");
        // The state values asserted for Simple Last.fm are 0 on first start, 2 on pause, 1 on
        // resume and 3 for a completed track.
        assertEquals(0, lastfm.getIntExtra("state", -1));
        assertEquals("Artist A", lastfm.getStringExtra("artist"));
        assertEquals("Song A", lastfm.getStringExtra("track"));
        assertEquals(3, lastfm.getIntExtra("track-number", 0));
        Intent droid = last("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
        assertTrue(droid.getBooleanExtra("playing", false));
        assertEquals("Album A", droid.getStringExtra("album"));
        Intent tasker = last("net.dinglisch.android.tasker.ACTION_TASK");
        // Tasker values sit in numbered action bundles: arg:2 of action1 holds the title, and
        // arg:2 of action5 holds the play state string.
        assertEquals("Song A", tasker.getBundleExtra("action1").getString("arg:2"));
        assertEquals("PLAYING", tasker.getBundleExtra("action5").getString("arg:2"));
        Intent meta = last("com.android.music.metachanged");
        assertEquals("Artist A", meta.getStringExtra("artist"));
        assertTrue(meta.getBooleanExtra("prirelor.gmmp", false));
        // One TRACK_CHANGE and one PLAY show the start was announced only once.
        assertEquals(1, sent("prirelor.gmmp.action.TRACK_CHANGE").size());
        assertEquals(1, sent("prirelor.gmmp.action.PLAY").size());

        // A status request is answered with the loaded track.
        app.sendBroadcast(new Intent("com.android.music.playstatusrequest"));
        waitFor(() -> last("com.android.music.playstatusresponse") != null);
        assertEquals("Song A", last("com.android.music.playstatusresponse").getStringExtra("track"));
        assertTrue(last("com.android.music.playstatusresponse").getBooleanExtra("playing", false));

        ObjectEvent.post(2);
        // Pause counts only once all three targets report it. The defaults passed to getIntExtra
        // and getBooleanExtra are chosen so a missing extra can never satisfy the condition.
        waitFor(() -> last("com.adam.aslfms.notify.playstatechanged").getIntExtra("state", -1) == 2
                && !last("com.android.music.playstatechanged").getBooleanExtra("playing", true)
                && "PAUSED".equals(last("net.dinglisch.android.tasker.ACTION_TASK")
                        .getBundleExtra("action5").getString("arg:2")));
        assertFalse(last("net.jjc1138.android.scrobbler.action.MUSIC_STATUS").getBooleanExtra("playing", true));
        assertEquals(1, sent("prirelor.gmmp.action.PAUSE").size());

        // Resuming is state 1 for Simple Last.fm.
        ObjectEvent.post(1);
        waitFor(() -> last("com.adam.aslfms.notify.playstatechanged").getIntExtra("state", -1) == 1
                && last("com.android.music.playstatechanged").getBooleanExtra("playing", false));
        assertEquals("Song A", last("com.adam.aslfms.notify.playstatechanged").getStringExtra("track"));
    }

    @Test
    public void completedTrackIsReportedBeforeTheNextOne() throws Exception {
        // Only Simple Last.fm is enabled here, since only its state-3 broadcast is checked.
        prefs().edit().putBoolean("gen_scrobble_simplelastfm2", true).commit();
        for (String[] t : new String[][] { { "a.wav", "Song A" }, { "b.wav", "Song B" } }) {
            File f = AudioFiles.tagged(tmp.getRoot(), t[0], 1, "Artist A", "Album A", t[1], 1, 2001, "Rock");
            // A 1000 duration per file means the 1500 of looper time below carries playback past
            // the end of a.
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                    org.robolectric.shadows.util.DataSource.toDataSource(f.getAbsolutePath()),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        scanLibrary(tmp.getRoot());
        enqueue(new File(tmp.getRoot(), "a.wav"), new File(tmp.getRoot(), "b.wav"));
        ObjectEvent.post(1);
        waitFor(() -> last("com.android.music.metachanged") != null);

        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                .idleFor(java.time.Duration.ofMillis(1500));
        waitFor(() -> last("com.android.music.playbackcomplete") != null
                && "Song B".equals(last("com.android.music.metachanged").getStringExtra("track")));
        // playbackcomplete must name Song A while metachanged already names Song B, so completion
        // is reported for the finished track.
        assertEquals("Song A", last("com.android.music.playbackcomplete").getStringExtra("track"));
        // Among all Simple Last.fm broadcasts, one must carry state 3 together with Song A.
        assertTrue(sent("com.adam.aslfms.notify.playstatechanged").stream()
                .anyMatch(i -> i.getIntExtra("state", -1) == 3 && "Song A".equals(i.getStringExtra("track"))));
    }

    @Test
    public void serviceAnnouncesStartAndStop() throws Exception {
        // STARTED was sent once while the base class created the service. Destroying the
        // controller here must send STOPPED exactly once, and the field is cleared afterwards.
        assertEquals(1, sent("prirelor.gmmp.service.STARTED").size());
        controller.destroy();
        controller = null;
        assertEquals(1, sent("prirelor.gmmp.service.STOPPED").size());
    }

    @Test
    public void wifiStateFollowsTheNetworkBroadcasts() throws Exception {
        // Here ShuffleEvent follows Wi-Fi state: false at first, true after a
        // NETWORK_STATE_CHANGED broadcast carrying a connected Wi-Fi NetworkInfo.
        assertFalse(ShuffleEvent.get().isShuffle());
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        waitFor(() -> ShuffleEvent.get().isShuffle());

        // A connectivity change reads the Wi-Fi network from the system, here disconnected.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow's Wi-Fi entry is changed before the broadcast is sent, because the
        // CONNECTIVITY_ACTION intent carries no network extras.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !ShuffleEvent.get().isShuffle());
    }
}
