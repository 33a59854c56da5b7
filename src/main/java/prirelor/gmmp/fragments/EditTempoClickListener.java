/*
 * Forwards a debounced click to the effects fragment's onEditTempo handler; the view injector it
 * is built with is stored but not read in this class.
 */
package prirelor.gmmp.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class EditTempoClickListener extends DebouncingOnClickListener {
    final EffectsFragment fragment;
    final EffectsFragment$$ViewInjector injector;

    EditTempoClickListener(EffectsFragment$$ViewInjector effectsFragment$$ViewInjector, EffectsFragment effectsFragment) {
        this.injector = effectsFragment$$ViewInjector;
        this.fragment = effectsFragment;
    }

    @Override
    public void doClick(View view) {
        this.fragment.onEditTempo();
    }
}
