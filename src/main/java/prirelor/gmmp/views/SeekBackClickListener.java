/*
 * Sends a debounced click on the seek-back control to MediaControlView.onClickSeekBack.
 */
package prirelor.gmmp.views;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SeekBackClickListener extends DebouncingOnClickListener {
  final MediaControlView$$ViewInjector injector;
  final MediaControlView view;

  SeekBackClickListener(MediaControlView$$ViewInjector _injector, MediaControlView _view) {
    injector = _injector;
    view = _view;
  }

  /**
   * The debouncing base class drops a click that comes while an earlier one is still being
   * debounced.
   */
  public void doClick(View v) {
    view.onClickSeekBack();
  }
}
