package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.license.LicenseValidator;

/**
 * U29 effects screen: MainActivity started on the effects screen, bound to the real MusicService;
 * the equalizer switch goes to the service's DSP controller, the other switches to their prefs.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsScreenTest {
    private Application app;
    private ServiceController<MusicService> service;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field trialManager = LicenseValidator.class.getDeclaredField("trialManager");
        trialManager.setAccessible(true);
        trialManager.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestLibrary.open(app);
        // ui_starting_view 9 opens the effects screen (drawer entry 6)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("scanner_initial_scan", true)
                .putString("ui_starting_view", "9").commit();
        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        service.destroy();
        EventBus.getDefault().removeAllStickyEvents();
        DataManager.getInstance().setDatabase(null);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void switchesReachTheDspControllerAndTheirPrefs() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> service.get().getPlayerController() != null);
        shadowOf(Looper.getMainLooper()).idle();
        EffectsFragment effects = (EffectsFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(EffectsFragment.class.getName());

        CompoundButton eq = effects.getView().findViewById(R.id.effects_switch_equalizer);
        for (int i = 0; i < 2; i++) {
            eq.setChecked(!eq.isChecked());
            assertEquals(eq.isChecked(), service.get().getPlayerController().isEnabled());
        }

        CompoundButton bass = effects.getView().findViewById(R.id.effects_switch_bass_boost);
        boolean bassBefore = PreferenceManager.getDefaultSharedPreferences(app).getBoolean("audio_bass_boost", false);
        bass.performClick();
        assertEquals(!bassBefore, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("audio_bass_boost", false));
    }
}
