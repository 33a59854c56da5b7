/*
 * Builds the genre menu bar text with the fragment's getTitle, then posts a GenreTextUpdate
 * carrying it to the activity's UI thread.
 */
package prirelor.gmmp.fragments.split;

import android.app.Activity;

class GenreTextTask implements Runnable {
  final SplitGenresFragment fragment;
  final int count;
  final int type;

  GenreTextTask(SplitGenresFragment _fragment, int _type, int _count) {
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
    activity.runOnUiThread(new GenreTextUpdate(this, text));
  }
}
