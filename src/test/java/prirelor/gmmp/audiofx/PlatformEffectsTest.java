/*
 * Checks the platform effects against the AudioTrack that actually plays. A listener on
 * ShadowAudioTrack records the playing track. SessionAudioEffectShadow records every effect with
 * the audio session it was created on, and DeviceEqualizerShadow supplies a 5-band equalizer. The
 * tests flip prefs while the service plays, then check that the equalizer, bass boost and
 * virtualizer sit on the track's session and are released when they should be. They also check
 * that the open and close broadcasts for an external DSP app carry that session.
 */
package prirelor.gmmp.audiofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prirelor.gmmp.audiofx.SessionAudioEffectShadow.live;
import static prirelor.gmmp.audiofx.SessionAudioEffectShadow.sessionOf;
import static prirelor.gmmp.core.ServiceTestBase.waitFor;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioTrack;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.audioengine.AudioPlayerTest;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;

/**
 * The platform back end, the platform presets, bass boost and virtualizer, and the external DSP
 * app: MusicService playing a WAV through the engine on a device whose platform equalizer, bass
 * boost and virtualizer are present. The effects must sit on the audio session of the AudioTrack
 * that plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionAudioEffectShadow.class, DeviceEqualizerShadow.class})
public class PlatformEffectsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    private ServiceController<MusicService> controller;
    // Set on the player's write thread and read by the test thread, hence volatile.
    private volatile AudioTrack playing;
    private final ShadowAudioTrack.OnAudioDataWrittenListener tap =
            (AudioTrack track, byte[] data, AudioFormat format) -> playing = track;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Bass boost and virtualizer descriptors with distinct ids are registered, so the effect
        // query reports both as present.
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_BASS_BOOST.toString(),
                "00000000-0000-0000-0000-000000000001", AudioEffect.EFFECT_INSERT, "Bass", "test"));
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_VIRTUALIZER.toString(),
                "00000000-0000-0000-0000-000000000002", AudioEffect.EFFECT_INSERT, "Virt", "test"));
        ShadowAudioTrack.addAudioDataListener(tap);
        // The live list is static, so effects left over from an earlier test are cleared first.
        SessionAudioEffectShadow.live.clear();
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(tap);
        if (controller != null)
            controller.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private MusicService startPlaying() throws Exception {
        // Cleared so the wait below can succeed only once the new service has written to a track.
        playing = null;
        controller = Robolectric.buildService(MusicService.class).create();
        MusicService service = controller.get();
        service.enqueueFile(AudioPlayerTest.wav(tmp.getRoot(), "a.wav", 4000));
        waitFor(() -> service.getQueue().getTrackCount() == 1);
        ObjectEvent.post(1);
        waitFor(() -> SelectionEvent.currentSelection() == 2 && playing != null);
        return service;
    }

    @Test
    public void platformEqualizerSitsOnThePlayingSessionAndIsRestoredOnRestart() throws Exception {
        // Turning off the engine EQ selects the platform equalizer, and its band count of 5 comes
        // from DeviceEqualizerShadow.
        prefs.edit().putBoolean("audio_dsp_use_gmmp_eq", false).commit();
        MusicService service = startPlaying();
        DspController dsp = service.getPlayerController();
        assertFalse(dsp.isUsingNativeDsp());
        assertEquals(5, dsp.getBandCount());

        dsp.setBandGain(1, 3.5);
        Equalizer eq = live(Equalizer.class);
        assertEquals(playing.getAudioSessionId(), sessionOf(eq));
        // 3.5 dB is set on the platform equalizer as 350 mB.
        assertEquals(350, eq.getBandLevel((short) 1));

        controller.destroy();
        controller = null;
        // An empty result shows that destroying the service released the equalizer.
        assertNull("released with the service", live(Equalizer.class));

        MusicService again = startPlaying();
        // The saved gain comes back, and the new equalizer sits on the new track's session, not
        // the old one.
        assertEquals(3.5, again.getPlayerController().getBandGain(1), 0.001);
        assertEquals(playing.getAudioSessionId(), sessionOf(live(Equalizer.class)));
    }

    @Test
    public void platformPresetsAreInstalledCentredAndLoaded() throws Exception {
        prefs.edit().putBoolean("audio_dsp_use_gmmp_eq", false).commit();
        controller = Robolectric.buildService(MusicService.class).create();
        DspController dsp = controller.get().getPlayerController();
        // Preset installation runs off the test thread, so the test waits for the done flag.
        waitFor(() -> prefs.getBoolean("audio_dsp_presets_installed2", false));

        double[] file = new double[5];
        // The file lines are the name, a preamp of 0, a band count of 5 and then five gains in dB.
        try (BufferedReader in = new BufferedReader(new FileReader(EqPresetStore.androidPresetPath("Rock")))) {
            assertEquals("Rock", in.readLine());
            assertEquals(0, Double.parseDouble(in.readLine()), 0);
            assertEquals(5, Integer.parseInt(in.readLine()));
            for (int i = 0; i < 5; i++)
                file[i] = Double.parseDouble(in.readLine());
        }
        // min and max start at the opposite ends of ±12 dB, so any real gain replaces them.
        double min = 12, max = -12;
        for (double g : file) {
            min = Math.min(min, g);
            max = Math.max(max, g);
        }
        assertTrue(max > min);
        // Centred means the extremes mirror each other. For example, gains from -4 to +4 give max
        // + min = 0.
        assertEquals("hardware presets are centred on 0 dB", 0, max + min, 0.001);

        assertTrue(dsp.loadPreset("Rock"));
        for (int i = 0; i < 5; i++)
            assertEquals("band " + i, (int) (file[i] * 100), live(Equalizer.class).getBandLevel((short) i));
        assertEquals("Rock", dsp.getActivePreset());
    }

    @Test
    public void bassBoostAndVirtualizerAttachToThePlayingSession() throws Exception {
        MusicService service = startPlaying();
        // The pref changes are made while playing and checked right after commit, without waiting,
        // so the service applies them at once.
        prefs.edit().putInt("audio_bass_boost_strength", 600).putBoolean("audio_bass_boost", true).commit();
        prefs.edit().putInt("audio_virtualizer", 500).commit();

        BassBoost bass = live(BassBoost.class);
        Virtualizer virtualizer = live(Virtualizer.class);
        assertEquals(playing.getAudioSessionId(), sessionOf(bass));
        assertEquals(playing.getAudioSessionId(), sessionOf(virtualizer));
        assertTrue(bass.getEnabled() && virtualizer.getEnabled());
        assertEquals(600, bass.getRoundedStrength());
        assertEquals(500, virtualizer.getRoundedStrength());

        prefs.edit().putInt("audio_bass_boost_strength", 300).commit();
        assertEquals(300, bass.getRoundedStrength());

        prefs.edit().putBoolean("audio_bass_boost", false).putInt("audio_virtualizer", 0).commit();
        // Turning bass boost off and setting the virtualizer to 0 must release both effects, not
        // just disable them.
        assertNull(live(BassBoost.class));
        assertNull(live(Virtualizer.class));
    }

    @Test
    public void externalDspAppIsToldTheSessionOnSwitchOnAndOff() throws Exception {
        startPlaying();
        // The pref is switched on and then off, which should send one open broadcast and then one
        // close broadcast.
        prefs.edit().putBoolean("audio_dsp_use_external_dsp", true).commit();
        prefs.edit().putBoolean("audio_dsp_use_external_dsp", false).commit();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent open = null, close = null;
        // A close counts only once an open has been seen, so the order open-then-close is part of
        // the check.
        for (Intent intent : sent) {
            if (AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION.equals(intent.getAction()))
                open = intent;
            else if (open != null && AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION.equals(intent.getAction()))
                close = intent;
        }
        assertNotNull(open);
        assertNotNull(close);
        assertEquals(playing.getAudioSessionId(), open.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
        assertEquals(app.getPackageName(), open.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME));
        assertEquals(playing.getAudioSessionId(), close.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
        // The default is true, so reading false shows that the stored session flag was cleared
        // after the close.
        assertFalse(prefs.getBoolean("audio_dsp_external_dsp_session", true));
    }
}
