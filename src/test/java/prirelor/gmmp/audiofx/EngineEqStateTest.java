/*
 * Restarts MusicService to check that the engine EQ settings survive, and writes preset files by
 * hand to check how EqPresetStore parses them. The shadows give the test a platform equalizer, but
 * the default prefs still select the engine EQ. From the file that loads, a preset reads as: name,
 * preamp, band count, then one gain per band, with an optional balance line after.
 */
package prirelor.gmmp.audiofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.core.MusicService;

/**
 * Engine EQ state kept across a service restart, and the preset file rules the presets and the
 * state file rest on: a short or garbled file does not load, a file without a balance line keeps
 * the balance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionAudioEffectShadow.class, DeviceEqualizerShadow.class})
public class EngineEqStateTest {
    private ServiceController<MusicService> controller;
    private DspController dsp;

    @Before
    public void setUp() {
        controller = Robolectric.buildService(MusicService.class).create();
        dsp = controller.get().getPlayerController();
    }

    @After
    public void tearDown() {
        if (controller != null)
            controller.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void engineEqStateIsRestoredWhenTheServiceStartsAgain() {
        assertTrue(dsp.isUsingNativeDsp());
        // Band, preamp, balance and active preset are all set before the destroy, and the new
        // service must report each of them.
        dsp.setBandGain(3, -4.5);
        dsp.setPreampGain(2);
        dsp.setBalance(-0.25);
        dsp.setActivePreset("Mine");
        controller.destroy();

        controller = Robolectric.buildService(MusicService.class).create();
        DspController again = controller.get().getPlayerController();
        assertEquals(-4.5, again.getBandGain(3), 0.001);
        assertEquals(2, again.getPreampGain(), 0.001);
        assertEquals(-0.25, again.getBalance(), 0.001);
        assertEquals("Mine", again.getActivePreset());
    }

    private static String write(String name, String text) throws Exception {
        // Written into the 10-band preset directory, under the name with an .eq suffix.
        File f = new File(EqPresetStore.presetDirectory(10), name + ".eq");
        try (FileWriter out = new FileWriter(f)) {
            out.write(text);
        }
        return f.getPath();
    }

    @Test
    public void shortOrGarbledFilesDoNotLoadAndTheBalanceLineIsOptional() throws Exception {
        EqPresetStore store = new EqPresetStore(dsp);
        // Claims 10 bands but lists only two gains, so the load must fail.
        assertFalse(store.loadPreset(write("Short", "Short\n0\n10\n1\n2\n")));
        // The band count is not a number, so parsing fails and the load returns false.
        assertFalse(store.loadPreset(write("Garbled", "Garbled\n0\nten\n")));
        // A path for a preset never written must return false rather than throw.
        assertFalse(store.loadPreset(EqPresetStore.presetPath("Missing", 10)));

        // The balance is set before the load, so an unchanged 0.5 afterwards shows that a file
        // without a balance line leaves it alone.
        dsp.setBalance(0.5);
        assertTrue(store.loadPreset(write("NoBalance", "NoBalance\n1.5\n10\n1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n")));
        assertEquals(1.5, dsp.getPreampGain(), 0.001);
        // Band 9, the last one, must take the last gain in the file, 10.
        assertEquals(10, dsp.getBandGain(9), 0.001);
        assertEquals(0.5, dsp.getBalance(), 0.001);
    }
}
