/*
 * Measures what the engine writes to AudioTrack while MusicService plays a generated WAV. A
 * listener on ShadowAudioTrack appends every written buffer to a shared byte stream. start() sets
 * the prefs, builds the service and begins playback. The window helpers then reset the stream,
 * sleep 200 ms and decode what arrived as little-endian 16-bit samples for RMS or peak.
 * playedOut() instead waits for the end and counts zero crossings to get the frame total and the
 * tone frequency.
 */
package prirelor.gmmp.audiofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.core.ServiceTestBase.waitFor;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.audioengine.AudioPlayerTest;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;

/**
 * With MusicService playing a WAV of a 1 kHz tone through the engine: the engine EQ, set
 * through the service's DspController, and the tempo settings change the samples the player writes;
 * with the EQ boosted far past full scale, the limiter pref keeps the written peaks under full
 * scale, and switched off they clip.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineDspTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceController<MusicService> controller;
    private MusicService service;
    /**
     * Filled on the player's write thread and read on the test thread, so every access locks on
     * the stream itself. writes only counts calls.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final AtomicInteger writes = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener tap =
            (AudioTrack track, byte[] data, AudioFormat format) -> {
                writes.incrementAndGet();
                synchronized (written) {
                    written.write(data, 0, data.length);
                }
            };

    private void start(int tempo, boolean pitchCorrection, int ms) throws Exception {
        // The prefs are committed before the service is built, so playback starts with the engine
        // EQ on and the given tempo and pitch correction.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("audio_dsp_use_gmmp_eq", true)
                .putInt("audio_playback_tempo", tempo)
                .putBoolean("audio_auto_pitch_correction", pitchCorrection)
                .commit();
        // Registered before the service exists, so the first buffers are captured. This matters to
        // playedOut(), which counts the whole file.
        ShadowAudioTrack.addAudioDataListener(tap);
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
        service.enqueueFile(AudioPlayerTest.wav(tmp.getRoot(), "a.wav", ms));
        waitFor(() -> service.getQueue().getTrackCount() == 1);
        ObjectEvent.post(1);
        // Selection 2 alone is not enough: at least one write must have reached the tap before any
        // measuring.
        waitFor(() -> SelectionEvent.currentSelection() == 2 && writes.get() > 0);
    }

    @After
    public void tearDown() {
        // The listener list is static, so the listener is removed here, or it would keep recording
        // in later tests.
        ShadowAudioTrack.removeAudioDataListener(tap);
        if (controller != null)
            controller.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** The samples the player writes over the next 200 ms. */
    private short[] writtenNext() throws Exception {
        synchronized (written) {
            // The reset drops everything written before the window, so the result covers only the
            // next 200 ms.
            written.reset();
        }
        Thread.sleep(200);
        byte[] bytes;
        synchronized (written) {
            bytes = written.toByteArray();
        }
        // Two bytes make one sample, and an odd trailing byte is dropped.
        short[] samples = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    /** RMS of what the player writes over the next 200 ms. */
    private double rmsWrittenNext() throws Exception {
        short[] samples = writtenNext();
        double sum = 0;
        for (short v : samples)
            sum += v * (double) v;
        // max(1, …) avoids dividing by zero: a window with no writes gives an RMS of 0.
        return Math.sqrt(sum / Math.max(1, samples.length));
    }

    /** Largest sample the player writes over the next 200 ms. */
    private int peakWrittenNext() throws Exception {
        int peak = 0;
        for (short v : writtenNext())
            peak = Math.max(peak, Math.abs((int) v));
        return peak;
    }

    @Test
    public void engineEqBandChangesTheSamplesWritten() throws Exception {
        start(100, false, 4000);
        DspController dsp = service.getPlayerController();
        assertTrue(dsp.isUsingNativeDsp());
        // The flat level is measured before any change, as the baseline.
        double flat = rmsWrittenNext();

        // band 6 of 10 is centred at 1024 Hz, next to the file's 1 kHz tone
        dsp.setBandGain(5, 12);
        // The sleep lets samples processed before the gain change drain out of the window.
        Thread.sleep(200);
        double boosted = rmsWrittenNext();
        // 12 dB is about 3.98 times the amplitude, so a ratio above 3 shows that most of the boost
        // reached the tone.
        assertTrue(flat + " -> " + boosted, boosted > flat * 3);
    }

    @Test
    public void limiterKeepsTheBoostedToneUnderFullScaleUntilSwitchedOff() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("audio_dsp_limiter_enabled", true).commit();
        start(100, false, 4000);

        DspController dsp = service.getPlayerController();
        // Preamp and band together make 24 dB, roughly 15.8 times, which is far past full scale
        // for a tone that would otherwise be written unclipped.
        dsp.setPreampGain(12);
        dsp.setBandGain(5, 12);
        Thread.sleep(200);
        int limited = peakWrittenNext();
        // The peak must stay above 16000, so the boost still shows, yet at or under 32000, just
        // below full scale.
        assertTrue("limited peak " + limited, limited > 16000 && limited <= 32000);

        // The limiter is switched off while playing, and the sleep lets the change take effect
        // before the next window.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("audio_dsp_limiter_enabled", false).commit();
        Thread.sleep(200);
        int clipped = peakWrittenNext();
        assertTrue("unlimited peak " + clipped, clipped >= 32767);
    }

    /** Frames written and the left channel's tone in Hz, once the file has played out. */
    private double[] playedOut() throws Exception {
        // Selection leaves 2 once the file ends. The stream is not reset here, so it holds every
        // frame since start().
        waitFor(() -> SelectionEvent.currentSelection() != 2);
        byte[] bytes;
        synchronized (written) {
            bytes = written.toByteArray();
        }
        short[] samples = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        int crossings = 0;
        // Samples interleave left and right, so stepping by 2 walks the left channel only, and
        // each sign change is counted.
        for (int i = 2; i < samples.length; i += 2) {
            if ((samples[i - 2] < 0) != (samples[i] < 0))
                crossings++;
        }
        double frames = samples.length / 2.0;
        // One cycle has two crossings. For example, 1000 Hz over 0.8 s gives 1600 crossings, and
        // 1600 / 2 / 0.8 = 1000.
        return new double[]{frames, crossings / 2.0 / (frames / 44100)};
    }

    @Test
    public void tempoShortensThePlayAndPitchCorrectionKeepsTheTone() throws Exception {
        start(125, true, 1000);
        double[] corrected = playedOut();
        // Tempo 125 plays at 1.25 times speed: one second of 44100 frames becomes 35280, within
        // 3%.
        assertEquals(44100 / 1.25, corrected[0], 44100 * 0.03);
        // With pitch correction the tone must stay at 1000 Hz, within ±100.
        assertEquals(1000, corrected[1], 100);
    }

    @Test
    public void tempoWithoutPitchCorrectionRaisesTheTone() throws Exception {
        start(125, false, 1000);
        double[] plain = playedOut();
        assertEquals(44100 / 1.25, plain[0], 44100 * 0.03);
        // Without correction the tone speeds up with the tempo: 1000 × 1.25 = 1250 Hz.
        assertEquals(1250, plain[1], 100);
    }
}
