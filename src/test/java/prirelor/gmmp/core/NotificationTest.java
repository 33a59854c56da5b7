/*
 * Drives MusicService under Robolectric through one playback session and checks the foreground
 * notification it posts. setUp creates the service and queues two generated WAV files, the first
 * of them tagged through Tag. It then polls until both are counted. The test posts a command on
 * the event bus, inflates the notification's RemoteViews into real views, and clicks their
 * buttons, polling after each step because the service reacts on its own threads and the main
 * looper. tearDown destroys the service and clears sticky EventBus events, which would otherwise
 * outlive it into the next test.
 */
package prirelor.gmmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prirelor.gmmp.core.ServiceTestBase.waitFor;

import android.app.Application;
import android.app.Notification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.audioengine.AudioPlayerTest;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;

/**
 * With the preferences as first installed (none stored yet): playing a tagged WAV puts the
 * service in the foreground with notification 2, whose views show the track; its buttons are
 * broadcasts the service's CommandReceiver turns into commands.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Each test gets a fresh directory for its WAV files, which is removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp and kept so that tearDown destroys the same instance the test used.
     */
    private ServiceController<MusicService> controller;
    private MusicService service;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
        // Enqueueing does not finish within the call, so setUp polls until both tracks are counted
        // instead of reading the queue at once.
        service.enqueueFile(song(tmp.getRoot(), "a.wav"));
        service.enqueueFile(AudioPlayerTest.wav(tmp.getRoot(), "b.wav", 10000));
        waitFor(() -> service.getQueue().getTrackCount() == 2);
    }

    @After
    public void tearDown() {
        controller.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** A WAV the engine plays (see AudioPlayerTest), tagged as the tag editor would. */
    public static File song(File dir, String name) throws Exception {
        // Writes a 10000 ms WAV and then its tags in place; the assertTrue on save makes a failed
        // tag write stop the test here rather than surface later as a wrong notification text.
        File f = AudioPlayerTest.wav(dir, name, 10000);
        Tag tag = new Tag(f.getAbsolutePath(), true);
        tag.setArtist("The Band");
        tag.setAlbum("The Album");
        tag.setTrackName("First Song");
        tag.setYear(1999);
        tag.setGenre("Rock");
        assertTrue(tag.save());
        return f;
    }

    private static String text(View view, int id) {
        // String.valueOf turns a null text into "null", so a missing value shows up as an
        // assertion mismatch instead of an exception.
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    @Test
    public void playingShowsTheTrackAndItsButtonsCommandTheService() throws Exception {
        ObjectEvent.post(1);
        waitFor(() -> SelectionEvent.currentSelection() == 2);
        // The notification gets its own wait so that it is read only once Robolectric has recorded
        // one, separately from the selection change.
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);

        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("gmmpMusicChannel", n.getChannelId());
        // apply inflates the remote layout into a real view tree under a throwaway parent, so
        // findViewById and performClick behave as on a device.
        View small = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("First Song", text(small, R.id.widget_track_track));
        assertEquals("The Band", text(small, R.id.widget_track_artist));
        // The compact style (the default) adds the album to the expanded view's artist line.
        View big = n.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("The Band - The Album", text(big, R.id.widget_track_artist));

        // The click fires the button's pending intent, which only takes effect once the main
        // looper is idled, so the test waits instead of asserting straight away.
        big.findViewById(R.id.widget_playpause_button).performClick();
        waitFor(() -> SelectionEvent.currentSelection() == 1);

        // Next is clicked on the compact view to show that both layouts carry working buttons; the
        // index moves from 0 to 1, which is b.wav.
        small.findViewById(R.id.widget_next_button).performClick();
        waitFor(() -> service.getQueue().getCurrentIndex() == 1);

        // Exit (expanded view only) takes the notification away; paused, it stayed.
        assertFalse(shadowOf(service).getNotificationShouldRemoved());
        big.findViewById(R.id.notif_exit_button).performClick();
        waitFor(() -> shadowOf(service).getNotificationShouldRemoved());
    }
}
