/*
 * Sends a debounced click on the skip-forward control to MediaControlView.onClickSkipForward.
 */
package prirelor.gmmp.views;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SkipForwardClickListener extends DebouncingOnClickListener {
  final MediaControlView$$ViewInjector injector;
  final MediaControlView view;

  SkipForwardClickListener(MediaControlView$$ViewInjector _injector, MediaControlView _view) {
    injector = _injector;
    view = _view;
  }

  /**
   * The debouncing base class lets only the first of several quick clicks reach this method.
   */
  public void doClick(View v) {
    view.onClickSkipForward();
  }
}
