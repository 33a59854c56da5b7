/*
 * Sends a debounced click on the skip-back control to MediaControlView.onClickSkipBack.
 */
package prirelor.gmmp.views;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SkipBackClickListener extends DebouncingOnClickListener {
  final MediaControlView$$ViewInjector injector;
  final MediaControlView view;

  SkipBackClickListener(MediaControlView$$ViewInjector _injector, MediaControlView _view) {
    injector = _injector;
    view = _view;
  }

  /**
   * The debouncing base class lets only the first of a burst of rapid clicks reach this method.
   */
  public void doClick(View v) {
    view.onClickSkipBack();
  }
}
