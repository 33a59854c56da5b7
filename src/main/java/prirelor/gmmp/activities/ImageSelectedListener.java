/*
 * Forwards every item selection, with all four arguments unchanged, to
 * ImageSelectorActivity.onImageSelected.
 */
package prirelor.gmmp.activities;

import android.view.View;
import android.widget.AdapterView;

class ImageSelectedListener implements AdapterView.OnItemSelectedListener {
  final ImageSelectorActivity$$ViewInjector injector;
  final ImageSelectorActivity activity;

  ImageSelectedListener(ImageSelectorActivity$$ViewInjector injector, ImageSelectorActivity activity) {
    this.injector = injector;
    this.activity = activity;
  }

  @Override
  public void onItemSelected(AdapterView parent, View view, int position, long id) {
    this.activity.onImageSelected(parent, view, position, id);
  }

  @Override
  public void onNothingSelected(AdapterView parent) {
  }
}
