/*
 * Handles the OK button of the rating dialog that SearchPresenter builds. The rating is read from
 * the bar at click time, then handed with this listener to DelayedUpdateRunnable, which runs on a
 * new thread rather than the click thread.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;
import android.widget.RatingBar;

class RatingDialogListener implements DialogInterface.OnClickListener {
    final SearchPresenter owner;
    final RatingBar ratingBar;
    final long itemId;
    final String trackInfo;

    RatingDialogListener(SearchPresenter owner, RatingBar ratingBar, long id, String trackInfo) {
        this.owner = owner;
        this.ratingBar = ratingBar;
        this.itemId = id;
        this.trackInfo = trackInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        float rating = this.ratingBar.getRating();
        DelayedUpdateRunnable updateRunnable = new DelayedUpdateRunnable(this, rating);
        new Thread(updateRunnable).start();

    }
}
