/*
 * Forwards a debounced click to the activity's onClickControlButton, passing the clicked view cast
 * to ImageButton; the injector is stored but never used here.
 */
package prirelor.gmmp.activities;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

class ControlButtonClickListener extends DebouncingOnClickListener {
  final WidgetSetupActivity$$ViewInjector injector;
  final WidgetSetupActivity activity;
  final ButterKnife.Finder finder;

  ControlButtonClickListener(WidgetSetupActivity$$ViewInjector injector, WidgetSetupActivity activity, ButterKnife.Finder finder) {
    this.injector = injector;
    this.activity = activity;
    this.finder = finder;
  }

  @Override
  public void doClick(View view) {
    // The method names and zero positions given to castParam identify the source and target
    // argument of this binding when the view is cast.
    this.activity.onClickControlButton((ImageButton)this.finder.castParam(view, "doClick", 0, "onClickControlButton", 0));
  }
}
