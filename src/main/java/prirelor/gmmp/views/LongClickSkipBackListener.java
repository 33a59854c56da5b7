/*
 * Forwards a long click to the view's skip-back handler and returns its result, which tells
 * Android whether the long click was consumed.
 */
package prirelor.gmmp.views;

import android.view.View;

class LongClickSkipBackListener implements View.OnLongClickListener {
    final MediaControlView$$ViewInjector injector;
    final MediaControlView view;

    LongClickSkipBackListener(MediaControlView$$ViewInjector injector, MediaControlView view) {
        this.injector = injector;
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        return view.onLongClickSkipBack();
    }
}
