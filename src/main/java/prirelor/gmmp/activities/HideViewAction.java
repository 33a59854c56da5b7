/*
 * ButterKnife action that sets each view it is applied to GONE, so the view also takes no layout
 * space.
 */
package prirelor.gmmp.activities;

import android.view.View;

import butterknife.ButterKnife;

final class HideViewAction implements ButterKnife.Action<View> {
  @Override public void apply(View view, int index) {
    view.setVisibility(View.GONE);
  }
}
