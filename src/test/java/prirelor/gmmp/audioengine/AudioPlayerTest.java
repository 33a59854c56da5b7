/*
 * Tests AudioPlayer entirely on Robolectric shadows. wav() writes a 16-bit PCM tone file and
 * registers the same samples with ShadowMediaExtractor under its path, so the player decodes known
 * data. The tap listener appends every byte any AudioTrack receives, letting tests count frames
 * exactly. setUp registers the tap before creating the player, and tearDown releases the player
 * before removing the tap. The player works on its own threads, so results are awaited with
 * waitFor.
 */
package prirelor.gmmp.audioengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * The engine player: a WAV written in a temp folder, its PCM served by Robolectric's MediaExtractor
 * and MediaCodec shadows, played to the AudioTrack shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Written on the AudioTrack writing thread and read on the test thread; every access
     * synchronizes on it.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener tap =
            (AudioTrack track, byte[] data, AudioFormat format) -> {
                synchronized (written) {
                    written.write(data, 0, data.length);
                }
            };
    private AudioPlayer player;

    @Before
    public void setUp() {
        ShadowAudioTrack.addAudioDataListener(tap);
        player = new AudioPlayer();
    }

    @After
    public void tearDown() {
        player.release();
        ShadowAudioTrack.removeAudioDataListener(tap);
    }

    /** A 44.1 kHz stereo WAV of a 1 kHz tone, registered with the extractor shadow as audio/raw. */
    public static File wav(File dir, String name, int ms) throws Exception {
        return wav(dir, name, ms, 44100, 2);
    }

    /** The same tone at another sample rate and channel count. */
    static File wav(File dir, String name, int ms, int rate, int channels) throws Exception {
        // For example, 44100 Hz and 300 ms give 13230 frames; a frame is 2 bytes per 16-bit sample
        // times the channel count, so 4 bytes in stereo.
        int frames = rate * ms / 1000;
        int frameBytes = 2 * channels;
        ByteBuffer pcm = ByteBuffer.allocate(frames * frameBytes).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            // A 1 kHz sine at amplitude 8000, with the same sample written to every channel.
            short v = (short) (8000 * Math.sin(2 * Math.PI * 1000 * i / (double) rate));
            for (int c = 0; c < channels; c++) {
                pcm.putShort(v);
            }
        }
        File f = new File(dir, name);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // A standard 44-byte PCM WAV header holds the RIFF size (36 plus the data size) and a
        // 16-byte fmt chunk with format 1. That chunk gives the channels, rate, byte rate and
        // block align, both from frameBytes, then 16 bits per sample, followed by the data size.
        header.put("RIFF".getBytes()).putInt(36 + frames * frameBytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * frameBytes)
                .putShort((short) frameBytes).putShort((short) 16).put("data".getBytes()).putInt(frames * frameBytes);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(header.array());
            out.write(pcm.array());
        }
        // Served as audio/raw with the duration in microseconds, ms * 1000.
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", rate, channels);
        format.setLong(MediaFormat.KEY_DURATION, ms * 1000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getAbsolutePath()), format, pcm.array());
        return f;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms and fails with "timed out" after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private int writtenBytes() {
        synchronized (written) {
            return written.size();
        }
    }

    @Test
    public void playsFileToTheEndThenSwitchesToNextWithoutGap() throws Exception {
        File a = wav(tmp.getRoot(), "a.wav", 300);
        File b = wav(tmp.getRoot(), "b.wav", 300);
        AtomicInteger completions = new AtomicInteger();
        player.setOnPlaybackCompleteListener(p -> completions.incrementAndGet());

        player.setAudioSource(a.getAbsolutePath(), "wav");
        assertTrue(player.prepare());
        // getDuration is in seconds: 300 ms reads as 0.3.
        assertEquals(0.3, player.getDuration(), 0.01);
        player.setNextAudioSource(b.getAbsolutePath(), "wav");
        player.start();

        waitFor(() -> completions.get() == 1);
        // After the first file completes, the player is still playing, so the next source began
        // without a stop.
        assertTrue("still playing the next file", player.isPlaying());
        waitFor(() -> completions.get() == 2);
        assertFalse(player.isPlaying());
        // both files, every frame, went to the AudioTrack
        assertEquals(2 * 44100 * 300 / 1000 * 4, writtenBytes());
    }

    @Test
    public void pauseHoldsPositionAndSeekMovesIt() throws Exception {
        File a = wav(tmp.getRoot(), "a.wav", 3000);
        player.setAudioSource(a.getAbsolutePath(), "wav");
        // Preparing at 1000 ms starts the position at 1.0 seconds.
        assertTrue(player.prepare(1000, null));
        assertEquals(1.0, player.getCurrentPosition(), 0.01);
        player.start();
        waitFor(() -> player.getCurrentPosition() > 1.2);
        player.pause();
        // The first sleep lets the pause take hold; the position then must not move by more than 1
        // ms over 300 ms.
        Thread.sleep(50);
        double held = player.getCurrentPosition();
        Thread.sleep(300);
        assertEquals(held, player.getCurrentPosition(), 0.001);
        // seekTo takes milliseconds, so 2500 reads back as 2.5 seconds.
        player.seekTo(2500);
        assertEquals(2.5, player.getCurrentPosition(), 0.01);
    }

    @Test
    public void forcedCrossfadeOverlapsTheNextFileAndReportsTheSwitch() throws Exception {
        File a = wav(tmp.getRoot(), "a.wav", 2000);
        File b = wav(tmp.getRoot(), "b.wav", 300);
        AtomicInteger crossfades = new AtomicInteger();
        AtomicInteger completions = new AtomicInteger();
        player.setOnCrossfadeCompleteListener(p -> crossfades.incrementAndGet());
        player.setOnPlaybackCompleteListener(p -> completions.incrementAndGet());
        player.setAudioSource(a.getAbsolutePath(), "wav");
        assertTrue(player.prepare());
        player.setNextAudioSource(b.getAbsolutePath(), "wav");
        player.start();
        waitFor(() -> player.getCurrentPosition() > 0.1);

        // The fade into b is forced while a has about 1.9 s left.
        player.forceCrossfade(100);
        waitFor(() -> crossfades.get() == 1);
        // Once the crossfade is reported, getDuration describes b, 0.3 s.
        assertEquals(0.3, player.getDuration(), 0.01);
        waitFor(() -> completions.get() == 1);
        // a stopped after the fade: far less than both files went out
        assertTrue(writtenBytes() < 44100 * 4);
    }

    @Test
    public void autoCrossfadeIntoAnotherFormatPlaysTheNextFileWhole() throws Exception {
        File a = wav(tmp.getRoot(), "a.wav", 1000);
        File b = wav(tmp.getRoot(), "b.wav", 300, 22050, 1);
        AtomicInteger errors = new AtomicInteger();
        player.setOnErrorListener((p, code) -> errors.incrementAndGet());
        player.setCrossfadeEnabled(true, true);
        player.setCrossfadeTime(500);
        player.setAudioSource(a.getAbsolutePath(), "wav");
        assertTrue(player.prepare());
        player.setNextAudioSource(b.getAbsolutePath(), "wav");
        player.start();

        waitFor(() -> !player.isPlaying());
        assertEquals(0, errors.get());
        // no fade between formats: a, then b from its first frame
        assertEquals(44100 * 4 + 22050 * 300 / 1000 * 2, writtenBytes());
    }

    @Test
    public void missingFileDoesNotPrepare() {
        player.setAudioSource(new File(tmp.getRoot(), "none.wav").getAbsolutePath(), "wav");
        // A missing file makes prepare return false rather than throw.
        assertFalse(player.prepare());
    }
}
