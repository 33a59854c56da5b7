/*
 * Shows and edits audio effect settings: switches backed by shared preferences, an equalizer
 * preset spinner, and dialogs for balance, tempo and virtualizer. Views are injected in
 * onCreateView, then onActivityCreated takes the service connection from the hosting MainActivity,
 * fills the controls from preferences and, when the player's DspController is reachable, from the
 * controller. The fragment listens to the music service between onStart and onStop and refreshes
 * the DSP-backed controls once the service connects. Spinner callbacks load presets into the
 * controller, with the ignoreSelection flag separating programmatic selections from user choices.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import prirelor.gmmp.activities.EqualizerActivity;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.audiofx.DspController;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.MusicServiceListener;
import prirelor.gmmp.loaders.LoaderCallback;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EffectsFragment extends Fragment implements MusicServiceListener, ActivityHost {

	protected View rootView;

	CompoundButton m_ForceMonoSwitch;

	CompoundButton m_LimiterSwitch;

	CompoundButton m_EqualizerSwitch;

	CompoundButton m_PitchCorrectionSwitch;

	CompoundButton m_BassBoostSwitch;

	TextView m_TempoTextView;

	TextView m_BalanceTextView;

	TextView m_VirtualizerTextView;

	Spinner m_EQPresetSpinner;

	ImageButton m_BalanceButton;

	/**
	 * Holds the layouts that refreshEffects shows only when the controller uses native DSP, and
	 * hides otherwise.
	 */
	List m_EQLayouts;

	/**
	 * Holds controls whose enabled state refreshEffects sets to match whether the controller is
	 * enabled.
	 */
	List m_EQControls;

	private MusicServiceConnection serviceProvider;

	/**
	 * Lets ButterKnife.apply pass one View visibility constant to every view in a list.
	 */
	private static final ButterKnife.Setter<View, Integer> visibilitySetter = new ButterKnife.Setter<View, Integer>()	{

		@Override
		public void set(View view, Integer value, int index) {
			view.setVisibility(value);
		}
	};

	static final ButterKnife.Setter<View, Boolean> enabledSetter = new ButterKnife.Setter<View, Boolean>() {

		@Override
		public void set(View view, Boolean value, int index) { view.setEnabled(value); }
	};

	/**
	 * initControls installs an adapter from these names only when the array is non-null.
	 */
	private static String[] presetNames = null;

	// Set before a programmatic spinner selection so the resulting callback does not reload the preset.
	private boolean ignoreSelection;

	/**
	 * Recorded on every spinner callback, including programmatic ones, and read by
	 * onClickEditPreset to decide which name to send to the editor.
	 */
	private boolean isFlatPreset = false;

	/**
	 * Registered in onActivityCreated and unregistered in onDestroyView, so it only receives
	 * changes while the view exists.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new EffectsPrefsListener(this);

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
		// Inflated without a parent and not attached; the fragment framework adds the returned
		// view to the container.
		rootView = ThemeHelper.inflate(getActivity(), R.layout.fragment_effects, null, false);

		ButterKnife.inject(this, rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Requires the host to be a MainActivity; any other activity makes this cast throw.
		serviceProvider = ((MainActivity)getActivity()).getServiceConnection();

		// Must run after injection, because initControls reads the injected view fields.
		initControls();

		PreferenceUtil.registerListener(getActivity(), prefsListener);
	}

	@Override
	public void onStart() {
		super.onStart();

		this.serviceProvider.addListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Matches the addListener in onStart, so while stopped the fragment gets no service
		// callbacks.
		this.serviceProvider.removeListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Nulls the view fields; later callbacks such as onConnected must check m_EqualizerSwitch
		// before using the views.
		ButterKnife.reset(this);

		rootView = null;

		PreferenceUtil.unregisterListener(getActivity(), prefsListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		serviceProvider = null;
		prefsListener = null;
	}

	private void initControls() {
		this.m_EQPresetSpinner.setPrompt(getString(R.string.select_preset));

		if (presetNames != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<> (getActivity(), R.layout.spinner_textitem, presetNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.m_EQPresetSpinner.setAdapter(adapter);
		}

		bindPreference(this.m_ForceMonoSwitch,  "audio_force_mono",  false);
		bindPreference(this.m_LimiterSwitch,    "audio_dsp_limiter_enabled",     true);
		bindPreference(this.m_PitchCorrectionSwitch, "audio_auto_pitch_correction", false);
		bindPreference(this.m_BassBoostSwitch, "audio_bass_boost", false);

		// Tempo is stored as a percentage (100 means normal speed). The virtualizer is stored in
		// tenths of a percent, so a stored 500 is shown as "50%".
		int tempo = PreferenceUtil.getInt(getActivity(), "audio_playback_tempo", 100);
		short virtualizer = (short)PreferenceUtil.getInt(getActivity(), "audio_virtualizer", 0);

		this.m_TempoTextView.setText(String.format("%d%%", tempo));
		this.m_VirtualizerTextView.setText(String.format("%d%%", virtualizer / 10));

		// On first start the service may not be connected yet; onConnected then calls
		// refreshEffects instead.
		if (getEffects() != null)
			refreshEffects();
	}

	/**
	 * The switch is checked before the listener is attached, so setting the stored value does not
	 * fire the listener and write that value straight back.
	 */
	private void bindPreference(CompoundButton button, String prefName, boolean defaultVal) {
		button.setChecked(PreferenceUtil.getBoolean(getActivity(), prefName, defaultVal));
		button.setOnCheckedChangeListener(new PrefSwitchListener(this, prefName, defaultVal));
	}

	/**
	 * Returns null when the connection, the service or its player controller is missing, so every
	 * caller checks before use.
	 */
	final DspController getEffects() {
		if (this.serviceProvider != null) {
			MusicService service = this.serviceProvider.getService();
			DspController effects = null;

			if (service != null)
				effects = service.getPlayerController();

			return effects;
		}

		return null;
	}

	private void refreshEffects() {
		DspController dspController = getEffects();

		if (dspController != null) {
			this.m_EqualizerSwitch.setChecked(dspController.isEnabled());
			// Attached after setChecked so the initial state does not count as a user toggle.
			this.m_EqualizerSwitch.setOnCheckedChangeListener(new EnableSwitchListener(this));

			loadPresetSpinner();

			this.m_BalanceTextView.setText(formatBalance(dspController.getBalance()));

			if (dspController.isUsingNativeDsp())
				ButterKnife.apply(this.m_EQLayouts, visibilitySetter, View.VISIBLE);
			else
				ButterKnife.apply(this.m_EQLayouts, visibilitySetter, View.GONE);

			boolean enabled = dspController.isEnabled();

			// All grouped controls follow the controller's enabled state, and the balance button
			// is tinted to match.
			ButterKnife.apply(this.m_EQControls, enabledSetter, enabled);

			ThemeHelper.tintButton(this.m_BalanceButton, enabled);
		}
	}

	/**
	 * Index 0 is always "Default (Flat)" and files follow from index 1, so k runs one ahead of i.
	 * If the active preset is the second file (i = 1), j becomes 2. If no file name matches, j
	 * stays 0 and the flat entry is selected. Any exception is logged and the spinner keeps
	 * whatever state it had reached.
	 */
	private void loadPresetSpinner() {
		DspController dspController = getEffects();

		if (dspController != null) {
			try {
				int j = 0;
				String activePreset = dspController.getActivePreset();
				File[] presetFiles = dspController.listPresetFiles();
				List<String> presetList = new ArrayList<>();
				presetList.add("Default (Flat)");

				if (presetFiles != null) {
					int presetListLength = presetFiles.length;
					int k = 1;

					for (int i = 0; i < presetListLength; i++) {
						File preset = presetFiles[i];
						String nameStripped = StringUtil.stripExtension(preset.getName());

						if (nameStripped.equals(activePreset))
							j = k;

						presetList.add(nameStripped);

						++k;
					}
				} else {
					Logger.e("EffectsFragment", "Cannot find any equalizer presets");
				}

				String[] presetArray = presetList.toArray(new String[presetList.size()]);

				ArrayAdapter<String> adapter = new ArrayAdapter<> (ThemeManager.getInstance().getContext(), R.layout.spinner_textitem, presetArray);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				this.m_EQPresetSpinner.setAdapter(adapter);

				if (j >= 0) {
					// Set before the programmatic selection so the resulting callback clears the
					// flag instead of reloading a preset the controller already has active.
					ignoreSelection = true;

					this.m_EQPresetSpinner.setSelection(j, true);
				}

			} catch (Exception e) {
				Logger.exception("EffectsFragment", e);
			}
		}
	}

	/**
	 * The value is scaled to a percentage and truncated toward zero: 0.25 gives the right label
	 * with "25%", -0.4 gives the left label with "40%", and 0.004 becomes 0, shown as centered.
	 */
	String formatBalance(double balance) {
		return formatBalanceValue((int)(balance * 100));
	}

	String formatBalanceValue(int balanceValue) {
		Activity activity = getActivity();

		if (balanceValue == 0)
			return activity.getString(R.string.center);

		if (balanceValue < 0)
			return String.format("%s %d%%", new Object[] { activity.getString(R.string.left), Math.abs(balanceValue) });

		return String.format("%s %d%%", new Object[] { activity.getString(R.string.right), Math.abs(balanceValue) });
	}

	@Override
	public void onLoaderReady(LoaderCallback v) {
		v.onFragmentDone(this);
	}

	@Override
	public String getTitle() {
		// A name saved under "ui_quicknav_name_8" overrides the default effects title.
		return PreferenceUtil.getString(getActivity(), "ui_quicknav_name_8", getString(R.string.effects));
	}

	@Override
	public void onConnected(MusicService service) {
		// Refreshes only while the view fields are injected; after onDestroyView, reset has nulled
		// m_EqualizerSwitch, and this check skips the refresh.
		if ((this.serviceProvider != null) && (this.rootView != null) && (this.m_EqualizerSwitch != null))
			refreshEffects();
	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void handleIntent(Intent i) {

	}

	@Override
	public void setMenu(Menu menu) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	protected void onClickAddPreset() {
		Intent intent = new Intent(getActivity(), EqualizerActivity.class);
		// NO_HISTORY keeps the equalizer screen off the back stack after the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		startActivity(intent);
	}

	protected void onClickEditPreset() {
		// For the flat entry, the custom string is sent as the preset name; otherwise the
		// spinner's selected item is sent.
		String edit_name = isFlatPreset ? getActivity().getString(R.string.custom) : (String)this.m_EQPresetSpinner.getSelectedItem();
		Intent intent = new Intent(getActivity(), EqualizerActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("preset", edit_name);

		startActivity(intent);
	}

	protected void onEditBalance() {
		DspController dspController = getEffects();

		if (dspController != null) {
			double balance = dspController.getBalance();

			// The dialog works in whole percent from -100 to 100 in steps of 5; a balance of -0.3
			// starts the bar at -30.
			ViewUtil.showSeekBarDialog(getActivity(),
									   new BalanceDialogListener(this, dspController, balance),
									   -100, 100, 5, (int)(100 * balance),
									   R.string.balance, formatBalance(balance));
		}
	}

	protected void onEditTempo() {
		int currentTempo = PreferenceUtil.getInt(getActivity(), "audio_playback_tempo", 100);

		// The range is 50 to 200 percent in steps of 5; a stored 125 is labelled "1.25x".
		ViewUtil.showSeekBarPlusMinusDialog(getActivity(),
								   new TempoDialogListener(this, currentTempo),
								   50, 200, 5, currentTempo,
								   R.string.tempo, String.format("%.2fx", ((double)currentTempo / 100)));
	}

	protected void onEditVirtualizer() {
		int originalValue = PreferenceUtil.getInt(getActivity(), "audio_virtualizer", 0);

		// The range 0 to 1000 is in tenths of a percent in steps of 50, so the initial label for
		// 500 reads "50%".
		ViewUtil.showSeekBarDialog(getActivity(),
								   new VirtualizerDialogListener(this, originalValue),
								   0, 1000, 50, originalValue,
								   R.string.virtualizer, String.format("%d%%", originalValue / 10));

		ViewUtil.showEffectsWarning(getActivity());
	}

	protected void onEQPresetSelected(AdapterView parent, View view, int position, long id) {
		DspController dspController = getEffects();

		if (dspController != null) {
			try {
				String presetName = (String) parent.getItemAtPosition(position);

				// Computed before the ignoreSelection check, so the edit button sees the flat
				// state even after a programmatic selection.
				isFlatPreset = presetName.equals("Default (Flat)");

				if (!ignoreSelection) {
					if (isFlatPreset) {
						// Choosing the flat entry resets the equalizer instead of loading a file;
						// any other name is made active and then loaded.
						dspController.resetEq();
					} else {
						dspController.setActivePreset(presetName);
						dspController.loadPreset(presetName);
					}

					// The balance label is refreshed because loading a preset or resetting the
					// equalizer can change the balance.
					m_BalanceTextView.setText(formatBalance(dspController.getBalance()));
				} else {
					// Consumes the single callback caused by loadPresetSpinner, so the next user
					// choice loads normally.
					ignoreSelection = false;
				}
			} catch (Exception e) {
				Logger.exception("EffectsFragment", e);
			}
		}
	}

	@Override
	public void onFragmentShown() {

	}

	@Override
	public void onFragmentHidden() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
