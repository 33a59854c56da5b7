/*
 * Hands a long press on the play/pause control to MediaControlView.onLongClickPlayPause.
 */
package prirelor.gmmp.views;

import android.view.View;

class PlayPauseLongClickListener implements View.OnLongClickListener {
  final MediaControlView$$ViewInjector injector;
  final MediaControlView view;

  PlayPauseLongClickListener(MediaControlView$$ViewInjector _injector, MediaControlView _view) {
    injector = _injector;
    view = _view;
  }

  public boolean onLongClick(View v) {
    // Returning true consumes the long press, so Android does not also deliver a normal click.
    return view.onLongClickPlayPause();
  }
}
