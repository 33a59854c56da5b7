/*
 * Sets the single headset-hook click to one action code at a time, sends a down and up key pair
 * through a MediaSessionCallback built on the service's media session, then waits out the click
 * window. The test checks each effect in the library rating, the file's tag, the preferences or
 * the music stream volume. The track is tagged, scanned, loaded with playTrackList and playing
 * before the first click. The observed steps give worked numbers: 0.5 per rating step in the
 * library, 1 in the tag, 5 for tempo and 1 for volume.
 */
package prirelor.gmmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.MusicDatabaseSource;

/**
 * The rating, tempo, mono and volume actions a media key can be set to, pressed on a
 * scanned track the service plays.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyActionsTest extends ServiceTestBase {

    /** A headset-hook click set to the given action, through the service's media session. */
    private void click(String action) throws Exception {
        prefs().edit().putString("gen_advanced_media_button_headset_hook_single", action).commit();
        // The preference is committed before the callback is built, so this click uses the new
        // action.
        MediaSessionCallback callback = new MediaSessionCallback(service.mediaSession);
        for (int a : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            // Down and up share one timestamp, which makes them a single short press.
            intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), a, KeyEvent.KEYCODE_HEADSETHOOK, 0));
            callback.onMediaButtonEvent(intent);
        }
        // The click window closes after 500 ms on the main looper.
        Thread.sleep(520);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                .idleFor(java.time.Duration.ofMillis(520));
    }

    @Test
    public void keyActionsRateTheTrackAndSetTempoMonoAndVolume() throws Exception {
        File f = AudioFiles.tagged(tmp.getRoot(), "a.wav", 1, "Artist A", "Album A", "Song A", 1, 2001, "Rock");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        scanLibrary(tmp.getRoot());
        MusicDatabaseSource library = (MusicDatabaseSource) DataManager.getInstance().getDatabase();
        ArrayList tracks = library.getTracksByArtistName(app, "Artist A", false);
        service.playTrackList(tracks);
        waitFor(() -> state() == 2);
        // The current track's getPosition value serves as the library id for getRating below.
        long id = service.queue.getCurrentTrack().getPosition();

        // Rating up twice: one star in the library, 2 in the file's tag.
        click("20");
        click("20");
        waitFor(() -> library.getRating(id) == 1.0f);
        waitFor(() -> new Tag(f.getAbsolutePath()).getRating() == 2);
        click("21");
        waitFor(() -> library.getRating(id) == 0.5f);

        // Seeded at 105 so that "22" gives 110; seeded at 55 so that "23" gives 50.
        prefs().edit().putInt("audio_playback_tempo", 105).commit();
        click("22");
        assertEquals(110, prefs().getInt("audio_playback_tempo", 0));
        prefs().edit().putInt("audio_playback_tempo", 55).commit();
        click("23");
        assertEquals(50, prefs().getInt("audio_playback_tempo", 0));

        click("18");
        assertTrue(prefs().getBoolean("audio_force_mono", false));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5, "10" gives 6, and two presses of "11" give 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        click("10");
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click("11");
        click("11");
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
