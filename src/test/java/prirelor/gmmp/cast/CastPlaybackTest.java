/*
 * Runs MusicService through a whole cast cycle under Robolectric. Files are queued and started
 * locally, the media router's cast route is selected, and the test polls the device returned by
 * StandInChromecast.get() until its media, player state and position match. Cast progress is seen
 * two ways: through the device's own state, and through IndexedFlagEvent posts that onEvent
 * records as "status n" or "error n" strings. setUp resets the device before the service exists.
 * tearDown destroys the service before unregistering, so nothing the service posts while shutting
 * down is lost.
 */
package prirelor.gmmp.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.StandInChromecast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.audioengine.AudioPlayerTest;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.events.BooleanStateEvent;
import prirelor.gmmp.events.IndexedFlagEvent;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.events.ShuffleEvent;
import prirelor.gmmp.stream.StreamPort;

/**
 * MusicService playing real files, the stand-in Chromecast's route selected as the media
 * router reports it, and the device's state read back. The device fetches the media from the
 * app's stream server over loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CastPlaybackTest {
    /**
     * A class rule, so whatever StreamPort.lock() sets up spans every test of the class rather
     * than being redone per test.
     */
    @ClassRule
    public static final ExternalResource port = StreamPort.lock();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceController<MusicService> controller;
    private MusicService service;
    private StandInChromecast device;
    /**
     * Written by onEvent and read by waitFor conditions and by its failure message. A
     * copy-on-write list lets those reads iterate while events are still being added from another
     * thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * EventBus finds this subscriber by name once setUp registers the object. A true flag marks an
     * error, so index -2 with the flag set is recorded as "error -2" and index 13 without it as
     * "status 13".
     */
    public void onEvent(IndexedFlagEvent event) {
        events.add((event.getFlag() ? "error " : "status ") + event.getIndex());
    }

    @Before
    public void setUp() {
        // reset() runs before get() and before the service is created, so this test reads the
        // device as reset() leaves it and not as an earlier test's setOnline or setAppInstalled
        // call left it.
        StandInChromecast.reset();
        device = StandInChromecast.get();
        // Registered before create() so no IndexedFlagEvent posted from service creation onward is
        // missed.
        EventBus.getDefault().register(this);
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // The service goes first so its shutdown posts still reach onEvent. Sticky events, such as
        // the ShuffleEvent values posted in the shuffle test, are cleared so the next test's
        // service does not receive them.
        controller.destroy();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Polls up to 1000 rounds with a 10 ms sleep each, about ten seconds of wall time. Each round
     * drains the main looper because tasks queued there only run when the test idles it. The final
     * call checks once more, so on failure the message lists every cast event recorded.
     */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        assertTrue("condition not reached, cast events " + events, condition.call());
    }

    /**
     * The count wait makes sure every file is queued before ObjectEvent 1 is posted. play returns
     * only once SelectionEvent reports 2, so a route is only ever selected after local playback
     * reached that state.
     */
    private void play(File... files) throws Exception {
        for (File f : files)
            service.enqueueFile(f);
        waitFor(() -> service.getQueue().getTrackCount() == files.length);
        ObjectEvent.post(1);
        waitFor(() -> SelectionEvent.currentSelection() == 2);
    }

    /** The one cast route the chooser lists for the service's selector, as the now-playing menu opens it. */
    private MediaRouter.RouteInfo castRoute() {
        // Skips the default route, which the hand-back step selects to return to the phone, and
        // returns the first other route matching the service's cast selector. If none is listed,
        // the test fails here with "no cast route" rather than timing out later.
        MediaRouteSelector selector = service.getCastSelector();
        for (MediaRouter.RouteInfo route : router().getRoutes()) {
            if (!route.isDefault() && route.matchesSelector(selector))
                return route;
        }
        throw new AssertionError("no cast route");
    }

    private static MediaRouter router() {
        return MediaRouter.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * A null media returns false instead of throwing. The content id ends in "/chromecast?id="
     * plus the hash of the file path, so a.wav and b.wav in the same folder give different ids.
     */
    private boolean deviceHas(File f, int state) {
        return device.getMedia() != null && device.getPlayerState() == state
                && device.getMedia().getContentId().endsWith("/chromecast?id=" + f.getPath().hashCode());
    }

    @Test
    public void castsThePlayingTrackFollowsTheControlsAndHandsBack() throws Exception {
        File a = AudioPlayerTest.wav(tmp.getRoot(), "a.wav", 3000);
        File b = AudioPlayerTest.wav(tmp.getRoot(), "b.wav", 3000);
        play(a, b);
        // From here the test only observes: it waits until the device reports a as loaded and
        // playing.
        router().selectRoute(castRoute());

        waitFor(() -> deviceHas(a, MediaStatus.PLAYER_STATE_PLAYING));
        assertTrue(service.getCastManager().isConnected());
        assertEquals(StandInChromecast.DEFAULT_MEDIA_RECEIVER, device.getRunningApp());
        assertEquals("a.wav", device.getMedia().getMetadata().getString(
                com.google.android.gms.cast.MediaMetadata.KEY_TITLE));
        // containsAll ignores order and any extra entries, so only the presence of these status
        // indexes is checked.
        waitFor(() -> events.containsAll(java.util.Arrays.asList("status 0", "status 12", "status 13", "status 20", "status 21")));

        // Controls go through the same ObjectEvent posts as local playback. The waits expect 2 to
        // pause the device, 13 with a Long to move its position to 2500, and 1 to resume it.
        ObjectEvent.post(2);
        waitFor(() -> device.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED);
        ObjectEvent.post(13, Long.valueOf(2500));
        waitFor(() -> device.getPosition() == 2500);
        ObjectEvent.post(1);
        waitFor(() -> device.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING);

        // the device reaches the end of a; the service moves on and b is loaded onto the device
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> deviceHas(b, MediaStatus.PLAYER_STATE_PLAYING));
        // Queue index 1 shows that the service itself moved on to b, not just the device.
        assertEquals(1, service.getQueue().getCurrentIndex());

        // choosing the phone again disconnects; b stays current, locally
        router().selectRoute(router().getDefaultRoute());
        // Both are required: the device must drop its connection and the service must report
        // status 100.
        waitFor(() -> !device.isConnected() && events.contains("status 100"));
        assertFalse(service.getCastManager().isConnected());
        assertEquals(null, device.getRunningApp());
        // The track is compared through String.valueOf, so its string form must equal b's path. b
        // stays current after control returns to the phone.
        assertEquals(b.getPath(), String.valueOf(service.getQueue().getCurrentTrack()));
    }

    @Test
    public void castIsOfferedWhileTheDeviceIsSeenOnWifiAndTheAppIsShown() throws Exception {
        // The flag turns on only after both the sticky ShuffleEvent(true) and
        // BooleanStateEvent(true) are posted. Replacing the sticky ShuffleEvent with false alone
        // turns it off again.
        assertFalse(service.isShuffleCastEnabled());
        EventBus.getDefault().postSticky(new ShuffleEvent(true));
        BooleanStateEvent.post(true);
        waitFor(() -> service.isShuffleCastEnabled());

        EventBus.getDefault().postSticky(new ShuffleEvent(false));
        waitFor(() -> !service.isShuffleCastEnabled());
    }

    @Test
    public void deviceGoneBeforeConnectingDisconnects() throws Exception {
        play(AudioPlayerTest.wav(tmp.getRoot(), "a.wav", 3000));
        MediaRouter.RouteInfo route = castRoute();
        // The route is looked up while the device is still online and taken offline just before
        // selection, so the failure comes after the route was offered.
        device.setOnline(false);
        router().selectRoute(route);

        waitFor(() -> events.contains("error -2") && events.contains("status 100"));
        assertFalse(service.getCastManager().isConnected());
    }

    @Test
    public void receiverAppThatCannotLaunchDisconnects() throws Exception {
        play(AudioPlayerTest.wav(tmp.getRoot(), "a.wav", 3000));
        // With the receiver app marked as not installed, the test expects error -12 followed by
        // status 100, and both the cast manager and the device disconnected.
        device.setAppInstalled(StandInChromecast.DEFAULT_MEDIA_RECEIVER, false);
        router().selectRoute(castRoute());

        waitFor(() -> events.contains("error -12") && events.contains("status 100"));
        assertFalse(service.getCastManager().isConnected());
        assertFalse(device.isConnected());
    }

    @Test
    public void mediaTheDeviceCannotReadReleasesThePlayer() throws Exception {
        File a = AudioPlayerTest.wav(tmp.getRoot(), "a.wav", 3000);
        // the engine still plays it (its PCM is registered) but what the device fetches is no audio
        try (FileOutputStream out = new FileOutputStream(a)) {
            out.write(new byte[4096]);
        }
        play(a);
        router().selectRoute(castRoute());

        // After error -21 the local selection drops to 0, yet the cast session stays connected and
        // the device returns to idle. A failed load releases the player without ending the
        // session.
        waitFor(() -> events.contains("error -21"));
        waitFor(() -> SelectionEvent.currentSelection() == 0);
        assertTrue("the cast session stays", service.getCastManager().isConnected());
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, device.getPlayerState());
    }
}
