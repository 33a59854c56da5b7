/*
 * Runs MusicService with the platform equalizer reported as unsupported. The test checks that the
 * bundled presets are installed, show up in the listing and load into the engine EQ. The static
 * supported flag on EqualizerWrapper is forced false by reflection before the service is built,
 * and set back afterwards, because it outlives the test.
 */
package prirelor.gmmp.audiofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.core.ServiceTestBase.waitFor;

import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;

/**
 * Presets on a device without a platform equalizer: the engine presets are installed on first run for
 * every band count, listed, and loaded into the engine EQ.
 */
@RunWith(RobolectricTestRunner.class)
public class EnginePresetsTest {
    private ServiceController<MusicService> controller;
    private MusicService service;
    private Field supported;

    @Before
    public void setUp() throws Exception {
        // The flag is set before the service is created, so the service starts on the engine back
        // end.
        supported = EqualizerWrapper.class.getDeclaredField("supported");
        supported.setAccessible(true);
        supported.set(null, false);
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        // Restored to true because the field is static and would otherwise make later tests see no
        // platform equalizer.
        supported.set(null, true);
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void presetsAreInstalledListedAndLoaded() throws Exception {
        DspController dsp = service.getPlayerController();
        assertTrue(dsp.isUsingNativeDsp());
        // Installation runs off the test thread, and this pref is set once it has finished.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("audio_dsp_presets_installed2", false));

        List<String> names = new ArrayList<>();
        for (File f : dsp.listPresetFiles())
            names.add(f.getName());
        assertTrue(names.toString(), names.contains("Rock.eq") && names.contains("Metal.eq"));
        // A 3-band Rock file must exist too, so presets are installed for band counts other than
        // 10.
        assertTrue(new File(EqPresetStore.presetPath("Rock", 3)).exists());

        assertTrue(dsp.loadPreset("Rock"));
        String[] gains = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.eq_prebuilt_preset_rock_gains);
        // Band 0 is not checked. Bands 1..9 are compared with the gains in the string resource.
        for (int band = 1; band < 10; band++) {
            double gain = Double.parseDouble(gains[band]);
            // The test expects gains under 0.5 dB in magnitude to load as 0. For example, 0.4 must
            // read 0, while -2.0 stays -2.0.
            assertEquals("band " + band, Math.abs(gain) < .5 ? 0 : gain, dsp.getBandGain(band), 0.01);
        }
        assertEquals(Double.parseDouble(RuntimeEnvironment.getApplication()
                .getString(R.string.eq_prebuilt_preset_rock_preamp_gain)), dsp.getPreampGain(), 0.01);
    }
}
