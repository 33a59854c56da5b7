/*
 * Hands a long press on the shuffle control to MediaControlView.onLongClickShuffle.
 */
package prirelor.gmmp.views;

import android.view.View;

class ShuffleLongClickListener implements View.OnLongClickListener {
  final MediaControlView$$ViewInjector injector;
  final MediaControlView view;

  ShuffleLongClickListener(MediaControlView$$ViewInjector _injector, MediaControlView _view) {
    injector = _injector;
    view = _view;
  }

  /**
   * A true result consumes the press, so no ordinary click follows the long press.
   */
  public boolean onLongClick(View v) {
    return view.onLongClickShuffle();
  }
}
