/*
 * Drives a real MusicService under Robolectric and reads back what its media session and media
 * browser publish. Each test opens the test library, builds the service with startService, then
 * either enqueues files or scans a folder, sends commands, and polls with waitFor until the
 * session catches up. The controller does not return the session's metadata or queue, so
 * metadata() and queue() read them out of the compat session's private implementation through
 * sessionField. Every test must call startService, because tearDown destroys the controller
 * without a null check. tearDown also clears sticky events and the DataManager database so the
 * next test starts empty.
 */
package prirelor.gmmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static prirelor.gmmp.core.BackgroundArtTest.withArt;
import static prirelor.gmmp.core.NotificationTest.song;
import static prirelor.gmmp.core.ServiceTestBase.waitFor;

import android.app.Application;
import android.preference.PreferenceManager;
import android.support.v4.media.BrowseResult;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.audioengine.AudioPlayerTest;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.data.scanner.LibraryScanTest;
import prirelor.gmmp.events.ObjectEvent;

/**
 * The service's media session mirrors the play state, the current track's tags, its embedded
 * art and the queue; as a media browser it lists the Android Auto panes, and a chosen item plays.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSessionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Robolectric application, shared by TestLibrary, the preferences and the service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MusicService> controller;
    private MusicService service;

    /**
     * Tests call this only after their own library and preference set-up, so the service is
     * created with that state already in place.
     */
    private void startService() {
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // Sticky events live on the process-wide default EventBus and would otherwise carry over
        // into the next test, as would the database set on the DataManager singleton.
        controller.destroy();
        EventBus.getDefault().removeAllStickyEvents();
        DataManager.getInstance().setDatabase(null);
    }

    @Test
    public void sessionFollowsStateTrackAndQueue() throws Exception {
        // The library must be open before the service is built and before files are enqueued.
        TestLibrary.open(app);
        startService();
        service.enqueueFile(withArt(song(tmp.getRoot(), "a.wav")));
        service.enqueueFile(AudioPlayerTest.wav(tmp.getRoot(), "b.wav", 10000));
        MediaControllerCompat session = service.mediaSession.getMediaSession().getController();
        // enqueueFile works asynchronously, so the test waits until the session's queue holds both
        // entries before it plays.
        waitFor(() -> queue() != null && queue().size() == 2);

        ObjectEvent.post(1);
        // The playing state and the metadata reach the session separately, so the test waits for
        // both.
        waitFor(() -> session.getPlaybackState() != null && session.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING
                && metadata() != null);
        // The first enqueued file carries queue id 0, so it is the active item once play starts.
        assertEquals(0, session.getPlaybackState().getActiveQueueItemId());
        MediaMetadataCompat tags = metadata();
        assertEquals("First Song", tags.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("The Band", tags.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals("The Album", tags.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        // The year tag is stored as a long, so 1999 is read with getLong.
        assertEquals(1999, tags.getLong(MediaMetadataCompat.METADATA_KEY_YEAR));
        // The art comes from the image that withArt embeds in a.wav.
        assertNotNull(tags.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART));
        // b.wav is written without tags, so its queue entry shows the file name as its title.
        assertEquals("b.wav", String.valueOf(queue().get(1).getDescription().getTitle()));

        // A car picks a queue item by the id the session gave it (Robolectric's controller does
        // not reach the session's callback, so the test calls it as the session would).
        MediaSessionCallback callback = new MediaSessionCallback(service.mediaSession);
        // get(1) has queue id 1; skipping to it must move the active id to 1 and swap the metadata
        // to b.wav's.
        callback.onSkipToQueueItem(queue().get(1).getQueueId());
        waitFor(() -> session.getPlaybackState().getActiveQueueItemId() == 1
                && "b.wav".equals(metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE)));

        callback.onPause();
        // Pausing through the callback must show up as STATE_PAUSED in the session.
        waitFor(() -> session.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
    }

    @Test
    public void androidAutoBrowsesTheLibraryAndPlaysAnArtist() throws Exception {
        TestLibrary.open(app);
        File music = tmp.newFolder("Music");
        song(music, "01.wav");
        song(music, "02.wav");
        // The scan runs before the service starts, so the library already holds both songs. song()
        // gives them the same artist, so the artists pane lists one entry.
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);
        // The Android Auto access preference is committed synchronously before startService.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("lib_allow_android_auto_access", true).commit();
        startService();

        // onGetRoot is called with the car caller's package and uid 1000; the returned root id is
        // the parent for the first browse.
        String root = service.onGetRoot("com.google.android.projection.gearhead", 1000, null).getRootId();
        // The root lists eight panes, and the artists pane sits at index 5. Each browse call loads
        // the children again.
        assertEquals(8, ids(browse(root)).size());
        assertEquals("gmmp.library.browse.artists", ids(browse(root)).get(5));

        List<MediaBrowserCompat.MediaItem> artists = browse("gmmp.library.browse.artists");
        assertEquals(1, artists.size());
        assertEquals("The Band", String.valueOf(artists.get(0).getDescription().getTitle()));

        // Playing the artist's media id queues both of its tracks. Selection 2 means playback has
        // started.
        new MediaSessionCallback(service.mediaSession).onPlayFromMediaId(artists.get(0).getMediaId(), null);
        waitFor(() -> service.getQueue().getTrackCount() == 2 && service.playState.getSelection() == 2);
    }

    // Robolectric's MediaController does not read the session's metadata and queue back; the
    // compat session keeps what it was last given.
    private Object sessionField(String name) throws Exception {
        // mImpl holds the session implementation behind MediaSessionCompat. This depends on
        // private field names inside the support library.
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        Object session = impl.get(service.mediaSession.getMediaSession());
        // Starts at the implementation's runtime class and walks up its superclasses, returning
        // the first class that declares the field. If no class declares it, NoSuchFieldException
        // is thrown.
        for (Class<?> type = session.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(session);
            } catch (NoSuchFieldException notHere) {
                // declared by a superclass of this session implementation
            }
        }
        throw new NoSuchFieldException(name);
    }

    private MediaMetadataCompat metadata() throws Exception {
        return (MediaMetadataCompat) sessionField("mMetadata");
    }

    @SuppressWarnings("unchecked")
    private List<MediaSessionCompat.QueueItem> queue() throws Exception {
        return (List<MediaSessionCompat.QueueItem>) sessionField("mQueue");
    }

    /**
     * onLoadChildren may fill the result later, so the method polls until items is set. It never
     * returns before that.
     */
    private List<MediaBrowserCompat.MediaItem> browse(String parent) throws Exception {
        BrowseResult result = new BrowseResult();
        service.onLoadChildren(parent, result);
        waitFor(() -> result.items != null);
        return result.items;
    }

    /**
     * Keeps the media ids in the order the browser listed them, so tests can check a pane by its
     * position.
     */
    private static List<String> ids(List<MediaBrowserCompat.MediaItem> items) {
        List<String> ids = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) {
            ids.add(item.getMediaId());
        }
        return ids;
    }
}
