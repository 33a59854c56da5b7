/*
 * Applies a rating value to a RatingView when run, and does nothing if the view was null when the
 * runnable was created.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.views.RatingView;

class SetRatingRunnable implements Runnable {
    final NowPlayingFragment fragment;
    final float rating;
    final RatingView ratingBar;

    SetRatingRunnable(NowPlayingFragment nowPlayingFragment, RatingView ratingView, float f) {
        this.fragment = nowPlayingFragment;
        this.ratingBar = ratingView;
        this.rating = f;
    }

    @Override // java.lang.Runnable
    public void run() {
        RatingView ratingView = this.ratingBar;
        if (ratingView != null) {
            ratingView.setRating(this.rating);
        }
    }
}
