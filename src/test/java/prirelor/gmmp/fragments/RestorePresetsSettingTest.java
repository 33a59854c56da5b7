/*
 * Creates a real MusicService with Robolectric and registers its binder with the shadow
 * application, so the settings page binds to this same instance. The test waits for the service's
 * presets-installed flag, deletes one preset file, and then opens the audio page of
 * SettingsActivity. It taps the restore row the way a user would. Success means the
 * presets_restored toast is shown and the deleted file exists again. tearDown closes the activity
 * and then the service, and clears EventBus sticky events, because the default bus is
 * process-wide.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.SettingsActivity;
import prirelor.gmmp.audiofx.DeviceEqualizerShadow;
import prirelor.gmmp.audiofx.EqPresetStore;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;

/**
 * Audio settings: "restore presets" on a device with a platform equalizer writes the
 * prebuilt EQ presets again through the bound MusicService and says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceEqualizerShadow.class})
public class RestorePresetsSettingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Built at the start of the test; tearDown destroys it after the activity.
    private ServiceController<MusicService> service;
    // Assigned when the settings page is opened; tearDown walks it through pause, stop and
    // destroy.
    private ActivityController<SettingsActivity> settings;

    @After
    public void tearDown() {
        // The activity comes down before the service it is bound to.
        settings.pause().stop().destroy();
        service.destroy();
        // Sticky events from this test would otherwise be delivered to subscribers in the next
        // test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void restorePresetsRewritesADeletedPreset() throws Exception {
        service = Robolectric.buildService(MusicService.class).create();
        // Robolectric does not route bindService to a created service on its own; mapping the
        // MusicService component to the binder from onBind makes the page's binding reach this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Polls at most 250 times with a 20 ms sleep, about 5 seconds, and stops as soon as the
        // flag is true; a timeout is not asserted here, but the delete below then fails if the
        // files are absent.
        for (int i = 0; i < 250 && !prefs.getBoolean("audio_dsp_presets_installed2", false); i++) {
            Thread.sleep(20);
        }
        File rock = new File(EqPresetStore.presetPath("Rock", 5));
        // The delete must succeed, which proves the preset was installed before the restore.
        assertTrue(rock.delete());

        Bundle args = new Bundle();
        // The "settings" argument selects which page PrefsFragment shows; 2 is expected to be the
        // page holding audio_dsp_restore_presets.
        args.putInt("settings", 2);
        Intent page = new Intent(app, SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PrefsFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
        settings = Robolectric.buildActivity(SettingsActivity.class, page).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PrefsFragment audio = (PrefsFragment) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_slot);
        Preference restore = audio.findPreference("audio_dsp_restore_presets");
        ListView list = audio.getListView();
        ListAdapter adapter = list.getAdapter();
        // The row is found by comparing adapter items with the Preference object itself, because
        // category rows make its position unknown; no view is passed to the click.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == restore) {
                list.performItemClick(null, i, i);
            }
        }
        String restored = app.getString(R.string.presets_restored);
        // The restore completes asynchronously from the test's view, so the main looper is drained
        // and the thread sleeps in turns, up to about 5 seconds, until the expected toast text
        // appears.
        for (int i = 0; i < 250 && !restored.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // Asserted again after the loop, so a timeout reports both texts.
        assertEquals(restored, ShadowToast.getTextOfLatestToast());
        assertTrue(rock.exists());
    }
}
