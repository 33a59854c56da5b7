/*
 * Saves a rating through TagWriter for the track id and name held by the click listener, using the
 * browser presenter's activity and music service. It runs on its own thread.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.util.TagWriter;

class PresenterRatingSubmitRunnable implements Runnable {
    final PresenterRatingClickListener listener;
    final float rating;

    PresenterRatingSubmitRunnable(PresenterRatingClickListener listener, float rating) {
        this.listener = listener;
        this.rating = rating;
    }

    @Override
    public void run() {
        TagWriter.saveRating(this.listener.presenter.getActivity(), this.listener.presenter.getMusicService(), this.listener.id, this.listener.name, this.rating);
    }
}
