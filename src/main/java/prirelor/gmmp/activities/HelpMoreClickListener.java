/*
 * Passes a debounced click straight to HelpActivity.onClickMore and ignores the clicked view; the
 * injector reference is kept but never used here.
 */
package prirelor.gmmp.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class HelpMoreClickListener extends DebouncingOnClickListener {
  final HelpActivity$$ViewInjector injector;
  final HelpActivity activity;

  HelpMoreClickListener(HelpActivity$$ViewInjector injector, HelpActivity activity) {
    this.injector = injector;
    this.activity = activity;
  }

  @Override
  public void doClick(View view) {
    this.activity.onClickMore();
  }
}
