/*
 * Binds the equalizer screen's balance, band and preamp containers and its preset-name field from
 * an inflated view into the fragment's package-private fields, and clears them again. ButterKnife
 * runs inject when the fragment calls ButterKnife.inject in onCreateView, and runs reset from
 * ButterKnife.reset in onDestroyView.
 */
package prirelor.gmmp.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.classic.R;

public class EqualizerFragment$$ViewInjector implements Injector<EqualizerFragment> {
    @Override
    public void inject(Finder finder, EqualizerFragment target, Object source) {
        // findRequiredView fails when the id is absent, and castView fails when the view has
        // another type; the quoted field name only labels that error.
        target.m_BalanceLayout = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.eq_balance_layout, "field 'm_BalanceLayout'"), R.id.eq_balance_layout, "field 'm_BalanceLayout'");
        target.m_VertLayout = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.eq_vert_layout, "field 'm_VertLayout'"), R.id.eq_vert_layout, "field 'm_VertLayout'"));
        target.m_PreampLayout = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.eq_preamp_layout, "field 'm_PreampLayout'"), R.id.eq_preamp_layout, "field 'm_PreampLayout'"));
        target.m_PresetEditText = ((EditText)finder.castView((View)finder.findRequiredView(source, R.id.eq_preset_name, "field 'm_PresetEditText'"), R.id.eq_preset_name, "field 'm_PresetEditText'"));
    }

    @Override
    public void reset(EqualizerFragment target)
    {
        // Dropping the references lets the destroyed view hierarchy be collected while the
        // fragment object lives on.
        target.m_BalanceLayout = null;
        target.m_VertLayout = null;
        target.m_PreampLayout = null;
        target.m_PresetEditText = null;
    }
}
