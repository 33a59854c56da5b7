/*
 * When the dialog closes, tells library observers to reload through REFRESH_URI, sets the result
 * to RESULT_OK (-1) and finishes the activity. Every dismissal therefore counts as a change for
 * the caller.
 */
package prirelor.gmmp.activities;

import android.content.DialogInterface;
import android.database.ContentObserver;

import prirelor.gmmp.loaders.MusicLibraryLoader;

class ImageSelectorDismissListener implements DialogInterface.OnDismissListener {
  final ImageSelectorActivity activity;

  ImageSelectorDismissListener(ImageSelectorActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    this.activity.getContentResolver().notifyChange(MusicLibraryLoader.REFRESH_URI, (ContentObserver)null);
    this.activity.setResult(-1);
    this.activity.finish();
  }
}
