/*
 * Forwards a debounced click to the effects fragment's onClickEditPreset handler; the view
 * injector it is built with is stored but not read in this class.
 */
package prirelor.gmmp.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class EditPresetClickListener extends DebouncingOnClickListener {
    final EffectsFragment fragment;
    final EffectsFragment$$ViewInjector injector;

    EditPresetClickListener(EffectsFragment$$ViewInjector effectsFragment$$ViewInjector, EffectsFragment effectsFragment) {
        this.injector = effectsFragment$$ViewInjector;
        this.fragment = effectsFragment;
    }

    @Override
    public void doClick(View view) {
        this.fragment.onClickEditPreset();
    }
}
