/*
 * ButterKnife setter that enables or disables every view in a list from one Boolean and ignores
 * the index; a null Boolean throws on unboxing.
 */
package prirelor.gmmp.fragments;

import android.view.View;

import butterknife.ButterKnife;

final class EnabledSetter implements ButterKnife.Setter<View, Boolean> {
    EnabledSetter() {
    }

    @Override
    public void set(View view, Boolean bool, int i) {
        setEnabled(view, bool, i);
    }

    public void setEnabled(View view, Boolean bool, int i) {
        view.setEnabled(bool.booleanValue());
    }
}
