/*
 * Routes a debounced click to ImageSelectorActivity.onClickClear. The view argument is not used,
 * so every view bound to this listener triggers the same clear action.
 */
package prirelor.gmmp.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ImageClearClickListener extends DebouncingOnClickListener {
  final ImageSelectorActivity$$ViewInjector injector;
  final ImageSelectorActivity activity;

  ImageClearClickListener(ImageSelectorActivity$$ViewInjector injector, ImageSelectorActivity activity) {
    this.injector = injector;
    this.activity = activity;
  }

  @Override
  public void doClick(View view) {
    this.activity.onClickClear();
  }
}
