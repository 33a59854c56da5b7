package prirelor.gmmp.audiofx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;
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

import de.greenrobot.event.EventBus;
import prirelor.gmmp.audioengine.AudioPlayerTest;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;

/**
 * P23 limiter: MusicService playing a 1 kHz tone through the engine with the EQ boosted far past
 * full scale; with the limiter pref on the written peaks stay under full scale, switched off they
 * clip.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineLimiterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceController<MusicService> controller;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final AtomicInteger writes = new AtomicInteger();
    private final org.robolectric.shadows.ShadowAudioTrack.OnAudioDataWrittenListener tap =
            (AudioTrack track, byte[] data, AudioFormat format) -> {
                writes.incrementAndGet();
                synchronized (written) {
                    written.write(data, 0, data.length);
                }
            };

    @After
    public void tearDown() {
        org.robolectric.shadows.ShadowAudioTrack.removeAudioDataListener(tap);
        if (controller != null)
            controller.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.call());
    }

    /** Largest sample the player writes over the next 200 ms. */
    private int peakWrittenNext() throws Exception {
        synchronized (written) {
            written.reset();
        }
        Thread.sleep(200);
        byte[] bytes;
        synchronized (written) {
            bytes = written.toByteArray();
        }
        short[] samples = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        int peak = 0;
        for (short v : samples)
            peak = Math.max(peak, Math.abs((int) v));
        return peak;
    }

    @Test
    public void limiterKeepsTheBoostedToneUnderFullScaleUntilSwitchedOff() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("audio_dsp_use_gmmp_eq", true)
                .putBoolean("audio_dsp_limiter_enabled", true).commit();
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener(tap);
        controller = Robolectric.buildService(MusicService.class).create();
        MusicService service = controller.get();
        service.enqueueFile(AudioPlayerTest.wav(tmp.getRoot(), "a.wav", 4000));
        waitFor(() -> service.getQueue().getTrackCount() == 1);
        ObjectEvent.post(1);
        waitFor(() -> SelectionEvent.currentSelection() == 2 && writes.get() > 0);

        DspController dsp = service.getPlayerController();
        dsp.setPreampGain(12);
        dsp.setBandGain(5, 12);
        Thread.sleep(200);
        int limited = peakWrittenNext();
        assertTrue("limited peak " + limited, limited > 16000 && limited <= 32000);

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("audio_dsp_limiter_enabled", false).commit();
        Thread.sleep(200);
        int clipped = peakWrittenNext();
        assertTrue("unlimited peak " + clipped, clipped >= 32767);
    }
}
