/*
 * Builds the artist menu bar text with the fragment's getTitle, then posts an ArtistTextUpdate
 * carrying it to the activity's UI thread.
 */
package prirelor.gmmp.fragments.split;

import android.app.Activity;

class ArtistTextTask implements Runnable {
  final SplitArtistsFragment fragment;
  final int count;
  final int type;

  ArtistTextTask(SplitArtistsFragment _fragment, int _type, int _count) {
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
    activity.runOnUiThread(new ArtistTextUpdate(this, text));
  }
}
