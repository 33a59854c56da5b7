/*
 * Sends a debounced click on the shuffle control to MediaControlView.onClickShuffle.
 */
package prirelor.gmmp.views;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ShuffleClickListener extends DebouncingOnClickListener {
  final MediaControlView$$ViewInjector injector;
  final MediaControlView view;

  ShuffleClickListener(MediaControlView$$ViewInjector _injector, MediaControlView _view) {
    injector = _injector;
    view = _view;
  }

  /**
   * Called only for clicks that pass the base class's debounce, so rapid repeat taps are dropped.
   */
  public void doClick(View v) {
    view.onClickShuffle();
  }
}
