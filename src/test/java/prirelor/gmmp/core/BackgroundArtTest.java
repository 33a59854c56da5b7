/*
 * Checks the lock-screen now-playing background in two phases. A track with embedded cover art is
 * posted as the current song before the activity is built, and the back image view must first show
 * the default drawable at alpha 90/255. Once the album-art preferences are written, the front view
 * must show the track's art fully opaque and the back view's tag is cleared. withArt is public and
 * static so other tests can give a file a cover. tearDown runs the activity through pause, stop
 * and destroy, then clears sticky events so the posted song does not reach later tests.
 */
package prirelor.gmmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.core.NotificationTest.song;
import static prirelor.gmmp.core.ServiceTestBase.waitFor;

import android.app.Application;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.io.File;
import java.util.Base64;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.LockscreenActivity;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.art.loader.ArtSource;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.events.SongEvent;

/**
 * The now-playing background (here the lock-screen player's pair of image views) shows the
 * default image under the default theme; with "use album art" chosen it crossfades to the current
 * track's art at the chosen alpha.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundArtTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fetched per instance; JUnit makes a new instance for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<LockscreenActivity> screen;

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Embeds a small PNG cover in the file's tag. */
    public static File withArt(File f) throws Exception {
        // The tag is read and rewritten in place; commit() writes it back to the same file, which
        // is returned so the call can wrap song(...).
        AudioFile audio = AudioFileIO.read(f);
        Artwork art = ArtworkFactory.getNew();
        art.setBinaryData(Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEklEQVR4nGP4z8CAFWEXHbQSACj/P8Fu7N9hAAAAAElFTkSuQmCC"));
        // The MIME type is set explicitly because the artwork was given only raw bytes.
        art.setMimeType("image/png");
        audio.getTagOrCreateAndSetDefault().setField(art);
        audio.commit();
        return f;
    }

    @Test
    public void backgroundSwitchesFromTheDefaultImageToTheTracksArt() throws Exception {
        File f = withArt(song(tmp.getRoot(), "a.wav"));
        // Posted before the activity is built so the screen finds a current track as soon as
        // setup() finishes.
        SongEvent.post(new UriTrack(-1L, Uri.parse(f.getAbsolutePath())));

        screen = Robolectric.buildActivity(LockscreenActivity.class).setup();
        ImageView front = screen.get().findViewById(R.id.now_playing_background);
        ImageView back = screen.get().findViewById(R.id.now_playing_background_crossfade);
        waitFor(() -> back.getDrawable() != null);
        // The crossfade tag records what a view shows: a drawable resource id for the default
        // image, and an ArtSource once album art is in use.
        assertEquals(R.drawable.ic_clear_album_art, back.getTag(R.integer.albumArtCrossfadeId));
        // 90/255 is about 0.353, checked with a tolerance of 0.001.
        assertEquals(90 / 255f, back.getAlpha(), 0.001f);

        // An alpha preference of 255 is why the wait below expects the front view's alpha to reach
        // exactly 1f.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("background_use_album_art", true)
                .putInt("background_album_art_alpha", 255).commit();
        waitFor(() -> front.getDrawable() != null && front.getAlpha() == 1f);
        assertTrue(front.getTag(R.integer.albumArtCrossfadeId) instanceof ArtSource);
        // A null back tag shows the default image was dropped, not merely covered.
        assertNull(back.getTag(R.integer.albumArtCrossfadeId));
    }
}
