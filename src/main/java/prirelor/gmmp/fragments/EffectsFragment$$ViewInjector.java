/*
 * Binds the effects screen's views to EffectsFragment fields and wires its click and selection
 * handlers, then clears those fields again. inject looks up each view by id in source through the
 * Finder, casts it to the field's type and stores it on the target; reset sets the same fields
 * back to null. EffectsFragment calls inject right after inflating its layout and reset when its
 * view is destroyed, so the fields hold views only between those two calls.
 */
package prirelor.gmmp.fragments;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.classic.R;

public class EffectsFragment$$ViewInjector implements Injector<EffectsFragment> {

	/**
	 * Every lookup goes through findRequiredView, so a layout that lacks any of these ids makes
	 * injection fail with the quoted field or method description in the error, rather than leaving
	 * a field null.
	 */
	@Override
	public void inject(Finder finder, EffectsFragment target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.effects_switch_force_mono, "field 'm_ForceMonoSwitch'");
		target.m_ForceMonoSwitch = finder.castView(view, R.id.effects_switch_force_mono, "field 'm_ForceMonoSwitch'");

		view = finder.findRequiredView(source, R.id.effects_switch_limiter, "field 'm_LimiterSwitch'");
		target.m_LimiterSwitch = finder.castView(view, R.id.effects_switch_limiter, "field 'm_LimiterSwitch'");

		view = finder.findRequiredView(source, R.id.effects_switch_equalizer, "field 'm_EqualizerSwitch'");
		target.m_EqualizerSwitch = finder.castView(view, R.id.effects_switch_equalizer, "field 'm_EqualizerSwitch'");

		view = finder.findRequiredView(source, R.id.effects_switch_pitch_correction, "field 'm_PitchCorrectionSwitch'");
		target.m_PitchCorrectionSwitch = finder.castView(view, R.id.effects_switch_pitch_correction, "field 'm_PitchCorrectionSwitch'");

		view = finder.findRequiredView(source, R.id.effects_switch_bass_boost, "field 'm_BassBoostSwitch'");
		target.m_BassBoostSwitch = finder.castView(view, R.id.effects_switch_bass_boost, "field 'm_BassBoostSwitch'");

		view = finder.findRequiredView(source, R.id.effects_text_tempo, "field 'm_TempoTextView'");
		target.m_TempoTextView = finder.castView(view, R.id.effects_text_tempo, "field 'm_TempoTextView'");

		view = finder.findRequiredView(source, R.id.effects_text_balance, "field 'm_BalanceTextView'");
		target.m_BalanceTextView = finder.castView(view, R.id.effects_text_balance, "field 'm_BalanceTextView'");

		view = finder.findRequiredView(source, R.id.effects_text_virtualizer, "field 'm_VirtualizerTextView'");
		target.m_VirtualizerTextView = finder.castView(view, R.id.effects_text_virtualizer, "field 'm_VirtualizerTextView'");

		// The spinner lookup serves both a field and a handler, which is why its description names
		// onEQPresetSelected; the selection listener is built from this injector and the target.
		view = finder.findRequiredView(source, R.id.effects_spinner_equalizer_preset, "field 'm_EQPresetSpinner' and method 'onEQPresetSelected'");
		target.m_EQPresetSpinner = finder.castView(view, R.id.effects_spinner_equalizer_preset, "field 'm_EQPresetSpinner'");
		((AdapterView<?>) view).setOnItemSelectedListener(new PresetSelectedListener(this, target));

		view = finder.findRequiredView(source, R.id.effects_button_edit_balance, "field 'm_BalanceButton' and method 'onEditBalance'");
		target.m_BalanceButton = finder.castView(view, R.id.effects_button_edit_balance, "field 'm_BalanceButton'");
		view.setOnClickListener(new EditBalanceClickListener(this, target));

		// These four buttons only get click listeners; no field keeps them, so reset has nothing
		// to clear for them.
		view = finder.findRequiredView(source, R.id.effects_button_add_eq_preset, "method 'onClickAddPreset'");
		view.setOnClickListener(new AddPresetClickListener(this, target));

		view = finder.findRequiredView(source, R.id.effects_button_edit_eq_preset, "method 'onClickEditPreset'");
		view.setOnClickListener(new EditPresetClickListener(this, target));

		view = finder.findRequiredView(source, R.id.effects_button_edit_tempo, "method 'onEditTempo'");
		view.setOnClickListener(new EditTempoClickListener(this, target));

		view = finder.findRequiredView(source, R.id.effects_button_edit_virtualizer, "method 'onEditVirtualizer'");
		view.setOnClickListener(new EditVirtualizerClickListener(this, target));

		// The views are listed in a fixed order, and a setter applied across the list later visits
		// them in that order.
		target.m_EQLayouts = Finder.listOf(
			finder.findRequiredView(source, R.id.effects_layout_force_mono, "field 'm_EQLayouts'"),
			finder.findRequiredView(source, R.id.effects_layout_balance, "field 'm_EQLayouts'"),
			finder.findRequiredView(source, R.id.effects_layout_limiter, "field 'm_EQLayouts'"),
			finder.findRequiredView(source, R.id.effects_layout_pitch_correction, "field 'm_EQLayouts'"),
			finder.findRequiredView(source, R.id.effects_layout_tempo, "field 'm_EQLayouts'")
		);

		// The limiter, pitch-correction and force-mono switches and the balance text and button
		// are looked up a second time here, so the same view objects sit both in their own fields
		// and in this list.
		target.m_EQControls = Finder.listOf(
			finder.findRequiredView(source, R.id.effects_text_balance_title, "field 'm_EQControls'"),
			finder.findRequiredView(source, R.id.effects_switch_limiter, "field 'm_EQControls'"),
			finder.findRequiredView(source, R.id.effects_text_balance, "field 'm_EQControls'"),
			finder.findRequiredView(source, R.id.effects_button_edit_balance, "field 'm_EQControls'"),
			finder.findRequiredView(source, R.id.effects_switch_pitch_correction, "field 'm_EQControls'"),
			finder.findRequiredView(source, R.id.effects_switch_force_mono, "field 'm_EQControls'")
		);
	}

	/**
	 * Only the fields are cleared; listeners already set on the views stay attached. After this
	 * runs, code that reaches these fields must check for null, as EffectsFragment.onConnected
	 * does with m_EqualizerSwitch.
	 */
	@Override
	public void reset(EffectsFragment target) {
		target.m_ForceMonoSwitch = null;
		target.m_LimiterSwitch = null;
		target.m_EqualizerSwitch = null;
		target.m_PitchCorrectionSwitch = null;
		target.m_BassBoostSwitch = null;
		target.m_TempoTextView = null;
		target.m_BalanceTextView = null;
		target.m_VirtualizerTextView = null;
		target.m_EQPresetSpinner = null;
		target.m_BalanceButton = null;

		target.m_EQLayouts = null;
		target.m_EQControls = null;
	}
}
