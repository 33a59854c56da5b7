/*
 * Sends a debounced click on the search control to ImageSelectorActivity.onClickSearch. The
 * clicked view and the stored injector are not used here.
 */
package prirelor.gmmp.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ImageSearchClickListener extends DebouncingOnClickListener {
  final ImageSelectorActivity$$ViewInjector injector;
  final ImageSelectorActivity activity;

  ImageSearchClickListener(ImageSelectorActivity$$ViewInjector injector, ImageSelectorActivity activity) {
    this.injector = injector;
    this.activity = activity;
  }

  @Override
  public void doClick(View view) {
    this.activity.onClickSearch();
  }
}
