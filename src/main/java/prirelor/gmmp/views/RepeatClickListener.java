/*
 * Sends a debounced click on the repeat control to MediaControlView.onClickRepeat.
 */
package prirelor.gmmp.views;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class RepeatClickListener extends DebouncingOnClickListener {
  final MediaControlView$$ViewInjector injector;
  final MediaControlView view;

  RepeatClickListener(MediaControlView$$ViewInjector _injector, MediaControlView _view) {
    injector = _injector;
    view = _view;
  }

  /**
   * doClick runs only when no recent click is still being debounced, so quick double taps count
   * once.
   */
  public void doClick(View v) {
    view.onClickRepeat();
  }
}
