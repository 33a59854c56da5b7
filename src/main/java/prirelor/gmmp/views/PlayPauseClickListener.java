/*
 * Sends a debounced click on the play/pause control to MediaControlView.onClickPlayPause.
 */
package prirelor.gmmp.views;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class PlayPauseClickListener extends DebouncingOnClickListener {
  final MediaControlView$$ViewInjector injector;
  final MediaControlView view;

  PlayPauseClickListener(MediaControlView$$ViewInjector _injector, MediaControlView _view) {
    injector = _injector;
    view = _view;
  }

  /**
   * DebouncingOnClickListener calls doClick only when no recent click is still being debounced, so
   * rapid repeat taps are dropped.
   */
  public void doClick(View v) {
    view.onClickPlayPause();
  }
}
