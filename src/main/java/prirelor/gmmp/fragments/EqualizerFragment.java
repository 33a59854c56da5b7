/*
 * Edits an equalizer preset against the live DSP of the bound music service, then saves, renames
 * or deletes it as a preset file. onActivityCreated chooses between editing a named preset, taken
 * from the "preset" argument, and creating a new one, and picks a free default name. Once the
 * service connects, loadFromService snapshots the DSP state and builds band, preamp and balance
 * sliders that receive that DSP. The menu saves or deletes, through dialogs where needed.
 * handleBackKey either restores the snapshot for a new preset or writes changed settings to the
 * custom preset, and any call that reaches writePreset with a DSP finishes the activity.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import prirelor.gmmp.activities.ThemedActivity;
import prirelor.gmmp.audiofx.DspController;
import prirelor.gmmp.audiofx.EqPreset;
import prirelor.gmmp.audiofx.EqPresetStore;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.MusicServiceListener;
import prirelor.gmmp.core.MusicServiceProvider;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemedDialog;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.views.BalanceSeekBarView;
import prirelor.gmmp.views.EqBandView;
import prirelor.gmmp.views.PreampView;

import java.io.File;

public class EqualizerFragment extends Fragment implements MusicServiceListener {

    /**
     * Set only for a native DSP in buildPreampSlider, and cleared in onDestroyView.
     */
    protected PreampView preampView;

    LinearLayout m_BalanceLayout;

    LinearLayout m_VertLayout;

    LinearLayout m_PreampLayout;

    EditText m_PresetEditText;

    /**
     * True when the fragment was started without arguments; it hides the delete item and makes
     * BACK restore the snapshot instead of saving.
     */
    private boolean isNewPreset;
    /**
     * Name the preset had when the screen opened; saveEditedPreset compares the edited text with
     * it to detect a rename, and deletePreset builds its path from it.
     */
    private String presetName;

    protected View rootView;

    /**
     * DSP state captured on connection, before a new preset resets the equalizer; until the
     * service connects it is null, and saveCurrentPreset then does nothing.
     */
    private EqPreset savedSettings;

    /**
     * Obtained from the hosting activity, which must implement MusicServiceProvider; it is nulled
     * in onDestroy, and getEqualizer needs it non-null.
     */
    private MusicServiceConnection serviceBinder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = ThemeHelper.inflate(getActivity(), R.layout.fragment_equalizer, null, false);

        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        // Load preset name with argument if it exists. A null argument means
        // a new preset is being created.
        if(getArguments() != null) {
            ThemedActivity themedActivity;

            // If the bundle has no "preset" entry, getString yields null, so a name is generated
            // below while isNewPreset stays false.
            presetName = getArguments().getString("preset");

            // The host must also be a ThemedActivity, or this cast throws ClassCastException.
            themedActivity = (ThemedActivity) activity;
            themedActivity.setTitleText(presetName);
            themedActivity.setHomeIndicator(null);
        } else {
            ThemedActivity themedActivity;

            isNewPreset = true;

            themedActivity = (ThemedActivity) activity;
            themedActivity.setTitleText(getString(R.string.new_preset));
            themedActivity.setHomeIndicator(
                    ThemeHelper.getThemeDrawable(activity, R.attr.actionCancelButtonDrawable));
        }

        serviceBinder = ((MusicServiceProvider) activity).getServiceConnection();

        if(presetName == null) {
            int numberBands;

            // Band count comes from the audio_dsp_bands preference, defaulting to "10", and the
            // existence check below is made for that band count.
            numberBands = PreferenceUtil.getStringAsInt(getActivity(),
                    "audio_dsp_bands", "10");

            // Append a counter to the default text until the name
            // doesn't match an existing preset file.
            int count = 1;
            String baseName = getActivity().getString(R.string.new_str);
            presetName = baseName;
            // The first candidate is the bare base name, then the base followed by 1, 2 and so on;
            // if the base and base1 both exist, the loop settles on base2.
            while (EqPresetStore.presetExists(presetName, numberBands)) {
                presetName = baseName + count;
                count++;
            }
        }

        m_PresetEditText = (EditText) ButterKnife.findById(rootView, R.id.eq_preset_name);
        // saveEditedPreset later reads this text back, trimmed, as the name to save under.
        m_PresetEditText.setText(presetName);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only while the fragment is started, and onStop removes it.
        serviceBinder.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        serviceBinder.removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the reset the injected layouts are null, so the slider builders must not run once
        // the view is destroyed.
        ButterKnife.reset(this);
        preampView = null;
        rootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceBinder = null;
    }

    @Override
    public void onConnected(MusicService player) {
        // serviceBinder is null after onDestroy, and loading is then skipped.
        if(serviceBinder != null) {
            loadFromService();
        }
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_eq, menu);

        // A new preset has no file yet, so its delete item is hidden.
        if (isNewPreset) {
            MenuItem item = menu.findItem(R.id.menu_eq_delete_preset);
            item.setVisible(false);
        }
    }

    /**
     * Handle clicks on the save and delete preset menu items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than save and delete return false so that other handlers can take them.
        boolean result = false;

        switch(item.getItemId()) {
            case R.id.menu_eq_save_preset:
                saveEditedPreset();
                result = true;
                break;
            case R.id.menu_eq_delete_preset:
                deletePreset();
                result = true;
                break;
        }

        return result;
    }

    /**
     * Handle taps of the hardware BACK key.
     *
     * @param keyCode The hardware key code that was pressed.
     * @return boolean - True to terminate processing of the event.
     */
    public boolean handleBackKey(int keyCode) {
        // handled is never set, so this returns false and the caller still processes BACK after
        // the preset is saved or restored.
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveCurrentPreset();
        }
        return handled;
    }

    public void saveCurrentPreset() {
        DspController dsp = getEqualizer();
        // Nothing to do before the service connects and loadFromService has taken the snapshot.
        if (dsp == null || savedSettings == null) {
            return;
        }

        if (isNewPreset) {
            // Undoes all edits, including the reset done in loadFromService; within this file a
            // new preset is written only by the save menu item.
            getEqualizer().restoreState(savedSettings);
        } else {
            EqPreset newSettings = getEqualizer().getState();
            // Unchanged settings are not written.
            if (savedSettings.equals(newSettings)) {
                return;
            }
            // Changed settings of an existing preset go to the preset named by the custom string,
            // not back to the edited preset's file. A native DSP uses a path keyed by band count,
            // while the Android DSP path takes no band count.
            String customString = getActivity().getString(R.string.custom);
            int numberBands = dsp.getBandCount();

            String customPresetPath;
            if(dsp.isUsingNativeDsp()) {
                customPresetPath = EqPresetStore.presetPath(customString, numberBands);
            } else {
                customPresetPath = EqPresetStore.androidPresetPath(customString);
            }

            writePreset(customPresetPath, customString);
        }

    }

    /**
     * Returns null while the service is not bound.
     */
    final DspController getEqualizer() {
        MusicService service = serviceBinder.getService();

        return service != null ? service.getPlayerController() : null;
    }

    /**
     * Saves the DSP's current state through EqPresetStore, marks it active on success, logs on
     * failure and finishes the activity in both cases. With no DSP it does nothing and leaves the
     * screen open.
     */
    final void writePreset(String presetFilePath, String preset) {
        Logger.d("EqualizerFragment", "Saving EQ Preset: " + preset);

        DspController dsp = getEqualizer();

        if(dsp != null) {
            EqPresetStore eqPresetStore = new EqPresetStore(dsp);
            if (eqPresetStore.savePreset(presetFilePath, preset)) {
                dsp.setActivePreset(preset);
            } else {
                Logger.e("EqualizerFragment", presetFilePath + " failed to save");
            }
            // finish does not end the calling method, so saveEditedPreset still deletes the old
            // file after this returns.
            getActivity().finish();
        }
    }

    private void loadFromService() {
        MusicService service = serviceBinder.getService();
        if(service != null) {
            DspController dsp = serviceBinder.getService().getPlayerController();

            // Keep a copy of the current settings to restore them or to skip
            // saving when nothing was changed.
            savedSettings = dsp.getState();

            // A new preset starts from a reset equalizer and balance
            if (isNewPreset) {
                getEqualizer().resetEq();
                resetBalance();
            }

            int numBands = dsp.getBandCount();
            boolean usingNativeDsp = dsp.isUsingNativeDsp();

            // The sliders are rebuilt on every connection, and each builder empties its container
            // first, replacing any earlier views.
            buildBandSliders(numBands, dsp, true);
            buildPreampSlider(dsp, usingNativeDsp, true);
            buildBalanceSlider(dsp, usingNativeDsp, true);
        }
    }

    /**
     * Sets balance to 0.0 and rebuilds its slider; loadFromService then builds the balance slider
     * once more straight after.
     */
    private void resetBalance() {
        DspController dsp = getEqualizer();
        if (dsp != null) {
            dsp.setBalance(0.0);

            buildBalanceSlider(dsp, dsp.isUsingNativeDsp(), true);
        }
    }

    /**
     * Dynamically create the array of vertical sliders
     */
    protected void buildBandSliders(int numBands, DspController dsp, boolean enabled) {
        // Clearing first keeps repeated connections from stacking duplicate sliders.
        m_VertLayout.removeAllViews();
        for(int i = 0; i < numBands; i++) {
            // Each band view gets its index and the range -120 to 120; the sixth argument is true
            // only for a two-band DSP.
            EqBandView bandView = new EqBandView(getActivity(), i,
                    -120, 120, dsp, numBands == 2, enabled);
            m_VertLayout.addView(bandView);
        }
    }

    protected void buildPreampSlider(DspController dsp, boolean usingNativeDsp, boolean enabled) {
        // Only the native DSP gets a preamp slider; otherwise the container is emptied, which also
        // drops a slider left from an earlier build.
        if(usingNativeDsp) {
            preampView = new PreampView(getActivity(), -120, 120, dsp, enabled);
            m_PreampLayout.removeAllViews();
            m_PreampLayout.addView(preampView);
        } else {
            m_PreampLayout.removeAllViews();
        }
    }

    protected void buildBalanceSlider(DspController dsp, boolean usingNativeDsp, boolean enabled) {
        // Balance is likewise offered only with the native DSP.
        if(usingNativeDsp) {
            BalanceSeekBarView balanceSeekBarView =
                    new BalanceSeekBarView(getActivity(), dsp, enabled);
            m_BalanceLayout.removeAllViews();
            m_BalanceLayout.addView(balanceSeekBarView);
        } else {
            m_BalanceLayout.removeAllViews();
        }
    }

    private void deletePreset() {
        String filePath;
        DspController dsp = getEqualizer();

        // Without a connected DSP no path can be chosen, and no dialog is shown.
        if (dsp != null) {
            int numBands = dsp.getBandCount();
            if (dsp.isUsingNativeDsp()) {
                // The path comes from the name the screen opened with, not from the edited text.
                filePath = EqPresetStore.presetPath(presetName, numBands);
            } else {
                filePath = EqPresetStore.androidPresetPath(presetName);
            }
            showDeleteDialog(filePath);
        }
    }

    /**
     * Edit and rename the preset name and/or write to the preset directory.
     */
    private void saveEditedPreset() {
        String newName = m_PresetEditText.getText().toString().trim();
        String filePath;
        boolean nameChanged = !presetName.equals(newName);

        DspController dsp = getEqualizer();
        // The service must be connected here, because dsp is used without a null check.
        int numBands = dsp.getBandCount();

        if(dsp.isUsingNativeDsp()) {
            filePath = EqPresetStore.presetPath(newName, numBands);

        } else {
            filePath = EqPresetStore.androidPresetPath(newName);
        }
        File presetFile = new File(filePath);

        // Writes directly when an existing preset keeps its name, or when no file exists at the
        // target, and otherwise asks before overwriting. For example, renaming "Rock" to "Pop"
        // with no Pop file writes Pop and deletes Rock's file. Renaming it to an existing "Jazz",
        // or saving a new preset under an existing name, opens the overwrite dialog.
        if (!(isNewPreset || nameChanged) || !presetFile.exists()) {
            writePreset(filePath, newName);
            if (nameChanged) {
                // A new preset has no old file to remove.
                if (!isNewPreset) {
                    String oldPreset;
                    if(dsp.isUsingNativeDsp()) {
                        oldPreset = EqPresetStore.presetPath(presetName, numBands);
                    } else {
                        oldPreset = EqPresetStore.androidPresetPath(presetName);
                    }

                    File nfd = new File(oldPreset);
                    boolean deletedOk = nfd.delete();

                    // A failed delete is only logged; the file under the new name has already been
                    // written.
                    if (!deletedOk) {
                        Logger.e("EqualizerFragment", "Error deleting preset " + presetName);
                    }
                }
            }
        } else {
            showOverwriteDialog(filePath, newName);
        }
    }

    /**
     * Asks the user to confirm deleting the preset.
     */
    private void showDeleteDialog(String preset) {
        // preset holds the file path built in deletePreset; the yes listener receives it along
        // with this fragment, and the no listener receives only the fragment.
        ThemedDialog dialog = new ThemedDialog(getActivity());
        dialog.setTitle(getString(R.string.delete_preset));
        dialog.setMessage(R.string.are_you_sure);
        dialog.setPositiveButton(R.string.comp_yes, new DeletePresetListener(this, preset));
        dialog.setNegativeButton(R.string.comp_no, new CancelDialogListener(this));
        dialog.show();
    }

    /**
     * Brings up a dialog warning the user a preset name already exists.
     */
    private void showOverwriteDialog(String presetFilePath, String preset) {
        // Reached only when the target file already exists; yes passes the path and name to
        // SavePresetListener.
        ThemedDialog dialog = new ThemedDialog(getActivity());
        dialog.setTitle(getString(R.string.overwrite_preset));
        dialog.setPositiveButton(R.string.comp_yes,
                new SavePresetListener(this, presetFilePath, preset));
        dialog.setNegativeButton(R.string.comp_no, new FocusPresetNameListener(this));
        dialog.show();
    }

}
