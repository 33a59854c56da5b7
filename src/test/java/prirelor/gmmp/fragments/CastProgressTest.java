package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.StandInChromecast;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.audioengine.AudioPlayerTest;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.stream.StreamPort;

/**
 * Cast progress: MainActivity (now-playing fragment) bound to the real MusicService playing a
 * WAV; the stand-in Chromecast's route selected as the media router reports it. Connecting shows
 * the progress dialog, the launched receiver closes it, a failed connect closes it and a media load
 * the device cannot read shows the failure toast.
 */
@RunWith(RobolectricTestRunner.class)
public class CastProgressTest extends MainScreenTestBase {
    @ClassRule
    public static final ExternalResource port = StreamPort.lock();

    private StandInChromecast device;

    @Before
    public void setUp() throws Exception {
        prefs().putBoolean("scanner_initial_scan", true).commit();
        StandInChromecast.reset();
        device = StandInChromecast.get();
        bindService();
        startMain();
    }

    private void playAndCast(File file) throws Exception {
        playAndCast(file, true);
    }

    /** Plays file and picks the cast route the chooser lists; the device is switched off after it was seen if not online. */
    private void playAndCast(File file, boolean online) throws Exception {
        service.get().enqueueFile(file);
        idleUntil(() -> service.get().getQueue().getTrackCount() == 1);
        // The queue must hold the track before the event is posted; the wait after it confirms the
        // selection reached 2 before the route is picked.
        ObjectEvent.post(1);
        idleUntil(() -> SelectionEvent.currentSelection() == 2);
        MediaRouter router = MediaRouter.getInstance(app);
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (!route.isDefault() && route.matchesSelector(service.get().getCastSelector())) {
                // The online flag is set after the route was found and before selecting it, so the
                // device is listed but can refuse the connection.
                device.setOnline(online);
                router.selectRoute(route);
            }
        }
    }

    /**
     * Returns the first ProgressDialog among the dialogs Robolectric recorded as shown, or null if
     * none has been shown.
     */
    private ProgressDialog connectingDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog)
                return (ProgressDialog) dialog;
        return null;
    }

    @Test
    public void connectingShowsTheProgressDialogUntilTheReceiverRuns() throws Exception {
        playAndCast(AudioPlayerTest.wav(tmp.getRoot(), "a.wav", 3000));
        idleUntil(() -> connectingDialog() != null);
        // The dialog's message must be the app's connecting string.
        assertEquals(app.getString(R.string.connecting), shadowOf(connectingDialog()).getMessage().toString());

        idleUntil(() -> StandInChromecast.DEFAULT_MEDIA_RECEIVER.equals(device.getRunningApp()));
        // The earlier wait already found the dialog, so connectingDialog() here does not return
        // null; the dialog is expected to close once the receiver app runs.
        idleUntil(() -> !connectingDialog().isShowing());
        // AndroidAsync's server stops only between requests: the receiver's fetch ends first
        idleUntil(() -> device.getMedia() != null);

        MediaRouter router = MediaRouter.getInstance(app);
        // Selecting the default route ends the cast session, and the wait below keeps the test
        // running until the device reports it has disconnected.
        router.selectRoute(router.getDefaultRoute());
        idleUntil(() -> !device.isConnected());
    }

    @Test
    public void failedConnectClosesTheDialog() throws Exception {
        // The device is offline when its route is selected, so the connect fails.
        playAndCast(AudioPlayerTest.wav(tmp.getRoot(), "a.wav", 3000), false);
        idleUntil(() -> connectingDialog() != null);
        idleUntil(() -> !connectingDialog().isShowing());
        // After a failed connect the service's cast manager must not report a connection.
        assertFalse(service.get().getCastManager().isConnected());
    }

    @Test
    public void mediaTheDeviceCannotReadShowsTheFailureToast() throws Exception {
        File a = AudioPlayerTest.wav(tmp.getRoot(), "a.wav", 3000);
        // Overwriting the WAV with 4096 zero bytes keeps the file playable as a queue entry while
        // giving the device content it cannot read.
        try (FileOutputStream out = new FileOutputStream(a)) {
            out.write(new byte[4096]);
        }
        playAndCast(a);
        idleUntil(() -> app.getString(R.string.chromecast_failed_to_load).equals(ShadowToast.getTextOfLatestToast()));
    }
}
