/*
 * Checks that the effects screen switches reach their targets: the equalizer switch the service's
 * DSP controller and the bass boost switch its pref. The activity starts on the effects screen,
 * and the test waits for the bound service's player controller before looking up the fragment.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.classic.R;

/**
 * Effects screen: MainActivity started on the effects screen, bound to the real MusicService;
 * the equalizer switch goes to the service's DSP controller, the other switches to their prefs.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsScreenTest extends MainScreenTestBase {
    @Before
    public void setUp() throws Exception {
        // ui_starting_view 9 opens the effects screen (drawer entry 6)
        prefs().putBoolean("scanner_initial_scan", true)
                .putString("ui_starting_view", "9").commit();
        bindService();
    }

    @Test
    public void switchesReachTheDspControllerAndTheirPrefs() throws Exception {
        startMain();
        // The fragment's switches act on the service's controller, so the test waits until the
        // controller exists and then idles the looper once more.
        idleUntil(() -> service.get().getPlayerController() != null);
        shadowOf(Looper.getMainLooper()).idle();
        EffectsFragment effects = (EffectsFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(EffectsFragment.class.getName());

        CompoundButton eq = effects.getView().findViewById(R.id.effects_switch_equalizer);
        // Two toggles cover both directions whatever the switch's starting state, and after each
        // one the controller's enabled flag must follow.
        for (int i = 0; i < 2; i++) {
            eq.setChecked(!eq.isChecked());
            assertEquals(eq.isChecked(), service.get().getPlayerController().isEnabled());
        }

        CompoundButton bass = effects.getView().findViewById(R.id.effects_switch_bass_boost);
        boolean bassBefore = PreferenceManager.getDefaultSharedPreferences(app).getBoolean("audio_bass_boost", false);
        // performClick toggles as a tap does, so the pref must flip from whatever value it had
        // before.
        bass.performClick();
        assertEquals(!bassBefore, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("audio_bass_boost", false));
    }
}
