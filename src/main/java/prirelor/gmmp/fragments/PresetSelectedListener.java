/*
 * Forwards a spinner selection, with its view, position and id, to the effects fragment's
 * onEQPresetSelected; the view injector is stored but not read in this class.
 */
package prirelor.gmmp.fragments;

import android.view.View;
import android.widget.AdapterView;

class PresetSelectedListener implements AdapterView.OnItemSelectedListener {
    final EffectsFragment fragment;
    final EffectsFragment$$ViewInjector injector;

    PresetSelectedListener(EffectsFragment$$ViewInjector effectsFragment$$ViewInjector, EffectsFragment effectsFragment) {
        this.injector = effectsFragment$$ViewInjector;
        this.fragment = effectsFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        this.fragment.onEQPresetSelected(adapterView, view, i, j);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
