/*
 * ButterKnife setter that applies one visibility value to every view in a list and ignores the
 * index; a null Integer throws on unboxing.
 */
package prirelor.gmmp.fragments;

import android.view.View;

import butterknife.ButterKnife;

final class VisibilitySetter implements ButterKnife.Setter<View, Integer> {
    VisibilitySetter() {
    }

    @Override
    public void set(View view, Integer num, int i) {
        setVisibility(view, num, i);
    }

    public void setVisibility(View view, Integer num, int i) {
        view.setVisibility(num.intValue());
    }
}
