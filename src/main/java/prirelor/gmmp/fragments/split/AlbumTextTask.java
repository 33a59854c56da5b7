/*
 * Builds the album menu bar text with the fragment's getTitle, then posts an AlbumTextUpdate
 * carrying it to the activity's UI thread.
 */
package prirelor.gmmp.fragments.split;

import android.app.Activity;

class AlbumTextTask implements Runnable {
  final SplitAlbumsFragment fragment;
  final int count;
  final int type;

  AlbumTextTask(SplitAlbumsFragment _fragment, int _type, int _count) {
    fragment = _fragment;
    type = _type;
    count = _count;
  }

  @Override
  public void run() {
    final Activity activity = fragment.getActivity();
    // If the fragment has no activity, nothing is computed or posted.
    if (activity == null) {
      return;
    }
    final String text = fragment.getTitle(type, count);
    activity.runOnUiThread(new AlbumTextUpdate(this, text));
  }
}
