/*
 * Runs on the thread that SplitSongsFragment.deliverLoadResult starts, builds the label text with
 * getTitle, and posts a SongTextUpdate to the activity's UI thread.
 */
package prirelor.gmmp.fragments.split;

import android.app.Activity;

class SongTextTask implements Runnable {
  final SplitSongsFragment fragment;
  final int count;
  final int type;

  SongTextTask(SplitSongsFragment _fragment, int _type, int _count) {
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
    activity.runOnUiThread(new SongTextUpdate(this, text));
  }
}
