/*
 * Callback that, once complete, tells the content resolver the playlist refresh URI has changed,
 * so observers of that URI reload; it reads the activity from the queue presenter when it fires.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.loaders.PlaylistLoader;
import prirelor.gmmp.util.Callback;

class ContentChangeListener implements Callback {
    final QueuePresenter queuePresenter;

    ContentChangeListener(QueuePresenter queuePresenter) {
        this.queuePresenter = queuePresenter;
    }

    @Override
    public void onComplete() {
        queuePresenter.getActivity().getContentResolver().notifyChange(PlaylistLoader.PLAYLIST_REFRESH_URI, null);
    }
}
