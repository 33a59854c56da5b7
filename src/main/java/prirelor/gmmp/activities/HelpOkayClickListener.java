/*
 * Passes a debounced click straight to HelpActivity.onClickOkay and ignores the clicked view; the
 * debouncing base class drops rapid repeated taps.
 */
package prirelor.gmmp.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class HelpOkayClickListener extends DebouncingOnClickListener {
  final HelpActivity$$ViewInjector injector;
  final HelpActivity activity;

  HelpOkayClickListener(HelpActivity$$ViewInjector injector, HelpActivity activity) {
    this.injector = injector;
    this.activity = activity;
  }

  @Override
  public void doClick(View view) {
    this.activity.onClickOkay();
  }
}
