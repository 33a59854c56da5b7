/*
 * Hands each page that the image pager settles on to the image selector activity, with the index
 * unchanged; the other page callbacks keep SimpleOnPageChangeListener's empty behaviour.
 */
package prirelor.gmmp.activities;

import android.support.v4.view.ViewPager;

/**
 * Forwards the image pager's page changes to onImageSelectorPageSelected.
 */
class ImagePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
  final ImageSelectorActivity$$ViewInjector injector;
  final ImageSelectorActivity activity;

  ImagePageChangeListener(ImageSelectorActivity$$ViewInjector injector, ImageSelectorActivity activity) {
    this.injector = injector;
    this.activity = activity;
  }

  @Override
  public void onPageSelected(int position) {
    this.activity.onImageSelectorPageSelected(position);
  }
}
