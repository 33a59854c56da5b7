/*
 * Uses the effects screen of MainActivity as a user would, with the real MusicService and
 * Robolectric shadows for the platform audio effects. setUp waits until the DSP presets are
 * installed, the effects fragment exists and its preset spinner has more than one entry. The
 * helpers click a screen button and return the dialog it opens, press dialog buttons, and move a
 * dialog's seek bar the way a finger release would. Results are read from the service's
 * DspController, the default shared prefs and the screen's summary texts.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import prirelor.gmmp.activities.EqualizerActivity;
import prirelor.gmmp.activities.MainScreenTestBase;
import prirelor.gmmp.audiofx.DeviceEqualizerShadow;
import prirelor.gmmp.audiofx.DspController;
import prirelor.gmmp.audiofx.EqPresetStore;
import prirelor.gmmp.audiofx.SessionAudioEffectShadow;
import prirelor.gmmp.classic.R;

/**
 * Effects screen: MainActivity on the effects screen bound to the real MusicService (engine
 * EQ); the preset spinner, the edit button and the balance, tempo and virtualizer dialogs used as a
 * user would, the result read from the DspController and the prefs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionAudioEffectShadow.class, DeviceEqualizerShadow.class})
public class EffectsControlsTest extends MainScreenTestBase {
    private SharedPreferences prefs;
    private EffectsFragment effects;
    private DspController dsp;

    @Before
    public void setUp() throws Exception {
        // Read directly from the default shared prefs, separately from the base class's prefs()
        // editor.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // ui_starting_view 9 opens the effects screen
        prefs().putBoolean("scanner_initial_scan", true).putString("ui_starting_view", "9").commit();
        // The DspController is taken from the bound service before the activity starts, so band
        // gain and balance are read where the audio path applies them.
        dsp = bindService().getPlayerController();
        // The preset spinner is filled from installed presets, so the activity is started only
        // after this flag is set.
        idleUntil(() -> prefs.getBoolean("audio_dsp_presets_installed2", false));
        startMain();
        idleUntil(() -> controller.get().getSupportFragmentManager()
                .findFragmentByTag(EffectsFragment.class.getName()) != null);
        effects = (EffectsFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(EffectsFragment.class.getName());
        idleUntil(() -> spinner().getCount() > 1);
    }

    private Spinner spinner() {
        return effects.getView().findViewById(R.id.effects_spinner_equalizer_preset);
    }

    // Idling the main looper after the click lets the dialog show before it is fetched as the
    // latest one.
    private AlertDialog click(int button) {
        effects.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand to
    // finish the drag as a finger release would.
    private static void drag(AlertDialog dialog, int progress) {
        SeekBar bar = dialog.findViewById(R.id.seek_bar_preference_seek_bar);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private String text(int id) {
        return ((TextView) effects.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void presetSpinnerLoadsThePresetAndEditOpensItInTheEditor() throws Exception {
        Spinner spinner = spinner();
        assertEquals("Default (Flat)", spinner.getItemAtPosition(0));
        int rock = -1;
        // The index of "Rock" is looked up instead of hard-coded because the spinner's order
        // depends on the installed presets.
        for (int i = 0; i < spinner.getCount(); i++)
            if ("Rock".equals(spinner.getItemAtPosition(i)))
                rock = i;
        spinner.setSelection(rock);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Rock", dsp.getActivePreset());
        // Reads the Rock preset's file for 10 bands and takes its fourth line as band 0's gain,
        // the value the controller should now hold.
        double rockBand0 = Double.parseDouble(java.nio.file.Files.readAllLines(
                new java.io.File(EqPresetStore.presetPath("Rock", 10)).toPath()).get(3));
        // A nonzero gain shows that the preset really changed band 0 and that the equality below
        // is not satisfied by the flat default.
        assertTrue(rockBand0 != 0);
        assertEquals(rockBand0, dsp.getBandGain(0), 0.001);

        effects.getView().findViewById(R.id.effects_button_edit_eq_preset).performClick();
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Rock", edit.getStringExtra("preset"));

        // Back on "Default (Flat)" band 0 returns to 0, and the edit button then opens the editor
        // under the custom name instead of a preset name.
        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dsp.getBandGain(0), 0);
        effects.getView().findViewById(R.id.effects_button_edit_eq_preset).performClick();
        assertEquals(app.getString(R.string.custom),
                shadowOf(controller.get()).getNextStartedActivity().getStringExtra("preset"));
    }

    @Test
    public void balanceDialogSetsTheBalanceAndCancelPutsItBack() throws Exception {
        AlertDialog dialog = click(R.id.effects_button_edit_balance);
        // The balance is applied while dragging, before OK: progress 30 gives 0.5, which the
        // summary then shows as right 50%.
        drag(dialog, 30);
        assertEquals(0.5, dsp.getBalance(), 0.001);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.right) + " 50%", text(R.id.effects_text_balance));

        dialog = click(R.id.effects_button_edit_balance);
        drag(dialog, 0);
        // Progress 0 gives -1, again applied at once; Cancel must restore the 0.5 held when the
        // dialog opened.
        assertEquals(-1, dsp.getBalance(), 0.001);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0.5, dsp.getBalance(), 0.001);
    }

    @Test
    public void tempoDialogStepsByOneAndCancelRestores() throws Exception {
        AlertDialog dialog = click(R.id.effects_button_edit_tempo);
        TextView value = dialog.findViewById(R.id.seek_bar_preference_text);
        // String.format uses the default locale, as the dialog text does, so the expected text
        // matches on any locale's decimal sign.
        assertEquals(String.format("%.2fx", 1.0), value.getText().toString());

        // One press of the plus button raises the stored tempo from 100 to 101 and the dialog text
        // to 1.01x.
        dialog.findViewById(R.id.seek_plus_button).performClick();
        assertEquals(101, prefs.getInt("audio_playback_tempo", 0));
        assertEquals(String.format("%.2fx", 1.01), value.getText().toString());
        drag(dialog, 15);
        assertEquals(125, prefs.getInt("audio_playback_tempo", 0));
        // The screen's summary already shows 125% while the dialog is still open.
        assertEquals("125%", text(R.id.effects_text_tempo));

        // Cancel puts the stored tempo back to 100, the value before the dialog opened, not 101 or
        // 125.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(100, prefs.getInt("audio_playback_tempo", 0));
    }

    @Test
    public void virtualizerDialogWarnsOnceAndSetsTheStrength() throws Exception {
        click(R.id.effects_button_edit_virtualizer);
        // The first open shows two dialogs: the virtualizer dialog and, last, the warning above
        // it.
        int shown = ShadowAlertDialog.getShownDialogs().size();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(shown - 2);
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(shown - 1);
        assertEquals(app.getString(R.string.warning), shadowOf(warning).getTitle().toString());
        press(warning, DialogInterface.BUTTON_POSITIVE);

        assertEquals(app.getString(R.string.virtualizer), shadowOf(dialog).getTitle().toString());
        drag(dialog, 10);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Progress 10 is stored as 500, shown as 50% on the screen after OK.
        assertEquals(500, prefs.getInt("audio_virtualizer", 0));
        assertEquals("50%", text(R.id.effects_text_virtualizer));

        click(R.id.effects_button_edit_virtualizer);
        // A second open adds only the virtualizer dialog, so the warning is shown once.
        assertEquals("no second warning", shown + 1, ShadowAlertDialog.getShownDialogs().size());
    }
}
