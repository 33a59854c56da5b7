/*
 * Drives the equalizer editor screen end to end against a live MusicService, then checks the
 * result in the preset files on disk and in the service's DspController. setUp creates the
 * service, registers its binder so the activity's bind reaches that instance, and waits until the
 * bundled presets are installed. open starts the activity and waits for its band rows, and drag,
 * dragBand and press then act on those rows as a finger would. A saved preset file is read line by
 * line: the name, the preamp, the band count, one gain per band, and then the balance.
 */
package prirelor.gmmp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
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
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.audiofx.DeviceEqualizerShadow;
import prirelor.gmmp.audiofx.DspController;
import prirelor.gmmp.audiofx.EqPresetStore;
import prirelor.gmmp.audiofx.SessionAudioEffectShadow;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.util.PreferenceUtil;

/**
 * EQ preset editor: EqualizerActivity bound to the real MusicService (engine EQ, 10 bands);
 * a band slider moved, the name typed and the menu used as a user would; the result read from the
 * preset files and the service's DspController.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionAudioEffectShadow.class, DeviceEqualizerShadow.class})
public class EqualizerEditorTest {
    private Application app;
    private SharedPreferences prefs;
    // Created in setUp and destroyed in tearDown; dsp is taken from it once, so the test and the
    // activity act on the same DspController.
    private ServiceController<MusicService> service;
    // Stays null until open is called, which is why tearDown checks it; a test that reopens the
    // editor destroys the previous activity itself first.
    private ActivityController<EqualizerActivity> controller;
    private DspController dsp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Both storage permissions are granted up front, because presets are files that the
        // service and the activity read and write.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        service = Robolectric.buildService(MusicService.class).create();
        // Without this mapping the activity's bindService would not connect to this service
        // instance, and its changes would not reach dsp.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
        dsp = service.get().getPlayerController();
        // Tests load or overwrite installed presets such as "Pop" and "Rock", so nothing may run
        // until the service has set this flag.
        idleUntil(() -> prefs.getBoolean("audio_dsp_presets_installed2", false));
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy run in lifecycle order, and the activity goes before the service
        // so it unbinds from a service that is still alive.
        if (controller != null)
            controller.pause().stop().destroy();
        service.destroy();
        // The default EventBus lives for the whole process, so sticky events left by one test
        // would otherwise reach the next.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of running the main looper's pending work and sleeping 25 ms, about
        // five seconds in all. The sleep gives background threads time to finish.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A condition still false after the last round fails the test here, rather than later at a
        // confusing assertion.
        assertTrue(done.getAsBoolean());
    }

    private EqualizerActivity open(String preset) throws Exception {
        return open(preset, 10);
    }

    // A null preset opens a new, unsaved preset. bands is the number of slider rows to expect: 10
    // for the engine equalizer and 5 for the platform one in these tests.
    private EqualizerActivity open(String preset, int bands) throws Exception {
        Intent intent = new Intent(app, EqualizerActivity.class);
        if (preset != null)
            intent.putExtra("preset", preset);
        controller = Robolectric.buildActivity(EqualizerActivity.class, intent).setup();
        EqualizerActivity activity = controller.get();
        // The rows are added after setup returns, so waiting for the count keeps getChildAt from
        // returning null.
        idleUntil(() -> ((ViewGroup) activity.findViewById(R.id.eq_vert_layout)).getChildCount() == bands);
        return activity;
    }

    /** Drags band's slider to gain dB and lets go. */
    private static void dragBand(EqualizerActivity activity, int band, double gain) {
        // Progress 120 is 0 dB and each step is 0.1 dB. For example, 4.5 dB gives round(45) + 120
        // = 165, -3 dB gives 90, and 12 dB gives 240.
        drag(activity, R.id.eq_vert_layout, band, (int) Math.round(gain * 10) + 120);
    }

    private static void drag(EqualizerActivity activity, int layout, int row, int progress) {
        ViewGroup rowView = (ViewGroup) ((ViewGroup) activity.findViewById(layout)).getChildAt(row);
        SeekBar bar = rowView.findViewById(R.id.precision_seekbar_seekbar);
        // A progress set from code is not reported as coming from the user.
        bar.setProgress(progress);
        // The stop-tracking callback is therefore called by hand, which commits the value the way
        // lifting the thumb does.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Presses and releases the plus or minus button beside a slider. */
    private static void press(EqualizerActivity activity, int layout, int row, int button) {
        android.view.View b = ((ViewGroup) activity.findViewById(layout)).getChildAt(row).findViewById(button);
        b.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Idling between down and up runs anything the button posts on the main looper while it is
        // held, before the release arrives.
        shadowOf(Looper.getMainLooper()).idle();
        b.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static List<String> lines(String path) throws Exception {
        return Files.readAllLines(new File(path).toPath());
    }

    @Test
    public void newPresetIsSavedUnderTheTypedName() throws Exception {
        EqualizerActivity activity = open(null);
        EditText name = activity.findViewById(R.id.eq_preset_name);
        assertEquals(activity.getString(R.string.new_str), name.getText().toString());

        dragBand(activity, 2, 4.5);
        assertEquals(4.5, dsp.getBandGain(2), 0.001);
        drag(activity, R.id.eq_preamp_layout, 0, 140);
        drag(activity, R.id.eq_balance_layout, 0, 75);
        // The surrounding spaces are dropped, so both the file and the active preset are named
        // "Mine".
        name.setText(" Mine ");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_eq_save_preset));

        List<String> file = lines(EqPresetStore.presetPath("Mine", 10));
        assertEquals("Mine", file.get(0));
        assertEquals(2, Double.parseDouble(file.get(1)), 0.001);
        assertEquals("10", file.get(2));
        assertEquals(4.5, Double.parseDouble(file.get(3 + 2)), 0.001);
        assertEquals(-0.25, Double.parseDouble(file.get(3 + 10)), 0.001);
        assertEquals("Mine", dsp.getActivePreset());
        // A save with no name clash also closes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void plusAndMinusButtonsStepTheBalanceAndABand() throws Exception {
        EqualizerActivity activity = open(null);
        // The starting values are read first because each step is checked relative to them.
        double balance = dsp.getBalance(), gain = dsp.getBandGain(3);

        press(activity, R.id.eq_balance_layout, 0, R.id.precision_seekbar_plus);
        // One plus press moves the balance by 0.01, and one minus press on a band lowers it by 0.1
        // dB.
        assertEquals(balance + 0.01, dsp.getBalance(), 0.0001);
        press(activity, R.id.eq_vert_layout, 3, R.id.precision_seekbar_minus);
        assertEquals(gain - 0.1, dsp.getBandGain(3), 0.001);
    }

    @Test
    public void aNewPresetTakesTheFirstFreeNameAndOffersNoDelete() throws Exception {
        // Empty files take the first two candidate names, so the editor must propose the base name
        // with the suffix 2.
        new File(EqPresetStore.presetDirectory(10), app.getString(R.string.new_str) + ".eq").createNewFile();
        new File(EqPresetStore.presetDirectory(10), app.getString(R.string.new_str) + "1.eq").createNewFile();
        EqualizerActivity activity = open(null);
        assertEquals(app.getString(R.string.new_str) + "2",
                ((EditText) activity.findViewById(R.id.eq_preset_name)).getText().toString());
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // A preset that has never been saved offers no delete entry.
        assertFalse(menu.findItem(R.id.menu_eq_delete_preset).isVisible());
    }

    @Test
    public void aNameClashAsksBeforeOverwritingAndARenameDropsTheOldFile() throws Exception {
        EqualizerActivity activity = open(null);
        dragBand(activity, 0, -3);
        ((EditText) activity.findViewById(R.id.eq_preset_name)).setText("Rock");
        // "Rock" is one of the installed presets, so this save asks before overwriting it, and the
        // editor stays open until the question is answered.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_eq_save_preset));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.overwrite_preset), shadowOf(ask).getTitle().toString());
        assertFalse(activity.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-3, Double.parseDouble(lines(EqPresetStore.presetPath("Rock", 10)).get(3)), 0.001);
        // The activity is destroyed here so that the second open gets a fresh activity and
        // controller.
        controller.pause().stop().destroy();

        activity = open("Rock");
        ((EditText) activity.findViewById(R.id.eq_preset_name)).setText("Stone");
        // Saving an opened preset under a new name writes the new file and removes the file with
        // the old name.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_eq_save_preset));
        assertTrue(new File(EqPresetStore.presetPath("Stone", 10)).exists());
        assertFalse(new File(EqPresetStore.presetPath("Rock", 10)).exists());
    }

    @Test
    public void deleteRemovesThePresetAfterTheQuestion() throws Exception {
        // The preset is loaded into the service first, so the preset being deleted is the active
        // one.
        assertTrue(dsp.loadPreset("Pop"));
        EqualizerActivity activity = open("Pop");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_eq_delete_preset));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.delete_preset), shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(EqPresetStore.presetPath("Pop", 10)).exists());
        // Once the active preset is gone, the service falls back to "Default (Flat)".
        assertEquals("Default (Flat)", dsp.getActivePreset());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteOnThePlatformEqualizerRemovesItsPreset() throws Exception {
        // With the engine equalizer switched off, the service uses the platform equalizer, whose
        // presets live under androidPresetPath and whose screen is opened below with 5 rows.
        prefs.edit().putBoolean("audio_dsp_use_gmmp_eq", false).commit();
        assertFalse(dsp.isUsingNativeDsp());
        assertTrue(new File(EqPresetStore.androidPresetPath("Pop")).exists());
        EqualizerActivity activity = open("Pop", 5);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_eq_delete_preset));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(EqPresetStore.androidPresetPath("Pop")).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPresetSavedOnThePlatformEqualizerHoldsTheDeviceBands() throws Exception {
        prefs.edit().putBoolean("audio_dsp_use_gmmp_eq", false).commit();
        // As on MainActivity's first run: writing the defaults reloads the DSP preferences.
        PreferenceUtil.loadDefaultValues(app, false);
        EqualizerActivity activity = open(null, 5);
        // The values include negative, zero and 12 dB gains, each one set through the 0.1 dB per
        // step mapping.
        double[] gains = {4.5, -3, 0, 6, 12};
        for (int i = 0; i < 5; i++)
            dragBand(activity, i, gains[i]);
        ((EditText) activity.findViewById(R.id.eq_preset_name)).setText("Porch");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_eq_save_preset));

        List<String> file = lines(EqPresetStore.androidPresetPath("Porch"));
        assertEquals("5", file.get(2));
        for (int i = 0; i < 5; i++)
            assertEquals(gains[i], Double.parseDouble(file.get(3 + i)), 0.001);
    }

    @Test
    public void leavingAChangedPresetKeepsItAsCustomAndLeavingANewOneUndoesIt() throws Exception {
        // "Rock" is made active so the first half tests leaving an existing preset after a change.
        assertTrue(dsp.loadPreset("Rock"));
        EqualizerActivity activity = open("Rock");
        dragBand(activity, 1, 6);
        // Back on a changed existing preset saves the values without asking as the custom preset
        // and makes that preset active.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        String custom = activity.getString(R.string.custom);
        assertEquals(6, Double.parseDouble(lines(EqPresetStore.presetPath(custom, 10)).get(3 + 1)), 0.001);
        assertEquals(custom, dsp.getActivePreset());
        controller.pause().stop().destroy();

        activity = open(null);
        assertEquals("a new preset starts flat", 0, dsp.getBandGain(1), 0.001);
        dragBand(activity, 1, -5);
        // Back on a new preset that was never saved drops its changes. Band 1 returns to the
        // custom preset's 6 dB, and the custom preset stays active.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(6, dsp.getBandGain(1), 0.001);
        assertEquals(custom, dsp.getActivePreset());
    }
}
