/*
 * Passes the switch's new checked state to the fragment's DSP controller; when the fragment has no
 * controller, the change is ignored.
 */
package prirelor.gmmp.fragments;

import android.widget.CompoundButton;

import prirelor.gmmp.audiofx.DspController;

class EnableSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final EffectsFragment fragment;

    EnableSwitchListener(EffectsFragment effectsFragment) {
        this.fragment = effectsFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        DspController effects = this.fragment.getEffects();
        if (effects != null) {
            effects.setEnabled(z);
        }
    }
}
