/*
 * Exercises MusicService's PlayerManager options through shared preferences, some of them changed
 * while a track is playing, on top of ServiceTestBase's service, temp files and polling. Each test
 * commits its preferences, builds WAV files, queues them and posts commands through ObjectEvent.
 * It then waits on player or queue state, because playback changes do not happen within the calls.
 * engineWav registers every file with ShadowMediaPlayer so both player paths can open it, which
 * lets a test move a playing track from MediaPlayer to the engine.
 */
package prirelor.gmmp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import prirelor.gmmp.audioengine.AudioPlayerTest;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.query.TrackQuery;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.events.ObjectEvent;

/**
 * Crossfade, engine selection and audio options, scannable extensions, playback errors, removing
 * a file from the queue and the disk.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackOptionsTest extends ServiceTestBase {

    /** A WAV both players can open: the engine through the extractor, MediaPlayer for 60 s. */
    private File engineWav(String name, int ms) throws Exception {
        // The WAV holds real audio of the given length for the engine, while MediaInfo gives the
        // shadow MediaPlayer a fixed 60000 ms duration regardless of ms.
        File f = AudioPlayerTest.wav(tmp.getRoot(), name, ms);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        return f;
    }

    private static TrackItem track(File f) {
        // A track with id -1 and a file path parsed as a Uri, the form playSource and
        // ActionHelper.deleteTracks take here.
        return new UriTrack(-1L, Uri.parse(f.getAbsolutePath()));
    }

    @Test
    public void skipWithManualCrossfadeFadesIntoTheNextTrack() throws Exception {
        // commit rather than apply, so the values are stored before the service is asked to play.
        prefs().edit().putBoolean("audio_gmae_enabled", true).putBoolean("audio_crossfade_enabled", true)
                .putInt("audio_crossfade_manual_time_ms", 1500).commit();
        File a = engineWav("a.wav", 5000), b = engineWav("b.wav", 5000);
        enqueue(a, b);
        ObjectEvent.post(1);
        waitFor(() -> state() == 2 && service.player.isPlaying());
        // Confirms that the engine rather than MediaPlayer holds the track, so the crossfade below
        // is the engine's.
        assertFalse(service.player.useMediaPlayer);

        ObjectEvent.post(4);
        // The first wait proves that a crossfade really starts, so a plain skip cannot pass; the
        // second proves that it ends with b playing and the queue at index 1.
        waitFor(() -> service.player.isCrossfading());
        waitFor(() -> !service.player.isCrossfading() && b.getPath().equals(playing()));
        assertEquals(1, service.queue.getCurrentIndex());
        assertEquals(2, state());
    }

    @Test
    public void automaticCrossfadeMovesTheQueueToTheTrackItFadesInto() throws Exception {
        // With the shuffle-only option off, the automatic crossfade applies in plain order; the
        // 1500 ms files are short enough for the fade to come without a seek.
        prefs().edit().putBoolean("audio_gmae_enabled", true).putBoolean("audio_crossfade_enabled", true)
                .putBoolean("audio_crossfade_auto_shuffle_only", false).commit();
        File a = engineWav("a.wav", 1500), b = engineWav("b.wav", 1500);
        // Scanning gives both files song ids so that getSongs returns them; the wait on a shows
        // that a is first in the list played.
        scanLibrary(tmp.getRoot());
        service.playTrackList(DataManager.getInstance().getDatabase().getSongs(app, TrackQuery.allTracks(app)));
        waitFor(() -> state() == 2 && a.getPath().equals(playing()) && !service.player.useMediaPlayer);

        // No command is posted here: the queue has to follow the fade by itself, ending with b
        // both playing and current at index 1.
        waitFor(() -> b.getPath().equals(playing()) && service.queue.getCurrentIndex() == 1);
        assertEquals(b.getPath(), current());
        assertEquals(2, state());
    }

    @Test
    public void engineSettingsReachThePlayingTrack() throws Exception {
        File a = engineWav("a.wav", 5000);
        enqueue(a);
        ObjectEvent.post(1);
        waitFor(() -> state() == 2);
        // ServiceTestBase starts with the engine off, so the WAV begins on MediaPlayer.
        assertTrue(service.player.useMediaPlayer);

        // Turning the engine on moves the playing WAV from MediaPlayer to the engine.
        prefs().edit().putBoolean("audio_gmae_enabled", true).commit();
        waitFor(() -> !service.player.useMediaPlayer && service.player.isPlaying());
        assertEquals(a.getPath(), playing());
        assertEquals(2, state());

        // The tempo setting reaches the engine (the media session reads it back as the speed).
        prefs().edit().putInt("audio_playback_tempo", 150).commit();
        // The stored 150 reads back as 1.5, the preference value divided by 100, and it is read
        // right after commit.
        assertEquals(1.5f, service.getPlaybackSpeed(), 0.001f);
    }

    @Test
    public void playlistsListOnlyScannableFormats() throws Exception {
        // Only a.wav holds audio; the other files are empty and matter only for their extensions.
        wav("a.wav");
        for (String name : new String[]{"b.opus", "c.mp4", "d.txt"}) {
            new File(tmp.getRoot(), name).createNewFile();
        }
        File list = new File(tmp.getRoot(), "list.m3u");
        try (FileWriter w = new FileWriter(list)) {
            w.write("a.wav\nb.opus\nc.mp4\nd.txt\n");
        }

        // The engine adds its formats; mp4 only once the scanner setting asks for it.
        service.enqueuePlaylist(list);
        // First load: a.wav and b.opus are queued (count 2), while c.mp4 and d.txt are left out.
        waitFor(() -> service.queue.getTrackCount() == 2);
        assertTrue(queued(1).endsWith("b.opus"));
        prefs().edit().putBoolean("scanner_add_mp4", true).commit();
        service.enqueuePlaylist(list);
        // The second load appends the three entries now accepted (a, b, c), giving 2 + 3 = 5 with
        // c.mp4 last at index 4; d.txt still stays out.
        waitFor(() -> service.queue.getTrackCount() == 5);
        assertTrue(queued(4).endsWith("c.mp4"));
    }

    @Test
    public void errorsStopWhenTheyCannotSkip() throws Exception {
        File a = engineWav("a.wav", 5000), b = engineWav("b.wav", 5000);
        enqueue(a, b);
        // Skipping on error is switched off after queueing but before playback starts.
        prefs().edit().putBoolean("audio_skip_on_error", false).commit();
        ObjectEvent.post(1);
        waitFor(() -> state() == 2);

        // Fires MediaPlayer's error callback directly; with skipping off, the service stops and
        // stays at index 0 instead of moving on to b.
        shadowOf(service.player.mediaPlayer).invokeErrorListener(1, 0);
        waitFor(() -> state() == 0);
        assertEquals(0, service.queue.getCurrentIndex());

        // On the engine, a file it cannot open stops playback instead of playing.
        prefs().edit().putBoolean("audio_gmae_enabled", true).commit();
        ObjectEvent.post(1);
        waitFor(() -> state() == 2 && !service.player.useMediaPlayer);
        File broken = new File(tmp.getRoot(), "broken.wav");
        broken.createNewFile();
        // An empty file named .wav that the engine cannot open; playSource leaves it as the only
        // queued track (count 2 to 1), and playback stops with it current.
        service.playSource(track(broken));
        waitFor(() -> service.queue.getTrackCount() == 1 && state() == 0);
        assertEquals(broken.getPath(), current());
    }

    @Test
    public void deletedFilesLeaveThePlayer() throws Exception {
        File a = wav("a.wav"), b = wav("b.wav"), c = wav("c.wav");
        enqueue(a, b, c);
        ObjectEvent.post(1);
        // Waits until b is prepared as the next source, so that deleting a has a track to move to.
        waitFor(() -> state() == 2 && b.getPath().equals(String.valueOf(service.player.getNextSource())));

        // The library's delete action: the playing file is left for the next one, then deleted.
        ArrayList<TrackItem> tracks = new ArrayList<>();
        tracks.add(track(a));
        assertTrue(ActionHelper.deleteTracks(service, tracks));
        assertFalse(a.exists());
        waitFor(() -> b.getPath().equals(playing()) && state() == 2);
        // After the move, the player prepares c as the track after b.
        waitFor(() -> c.getPath().equals(String.valueOf(service.player.getNextSource())));

        // A file queued next is dropped from the player.
        tracks.set(0, track(c));
        // Reuses the one-element list, now holding c, the prepared next track: it is dropped, so
        // getNextSource is null while b keeps playing.
        assertTrue(ActionHelper.deleteTracks(service, tracks));
        assertFalse(c.exists());
        assertNull(service.player.getNextSource());
        assertEquals(b.getPath(), playing());
    }
}
