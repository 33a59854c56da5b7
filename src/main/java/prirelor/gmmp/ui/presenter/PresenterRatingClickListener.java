/*
 * Reads the rating bar value when the dialog button is clicked and starts a new thread running
 * PresenterRatingSubmitRunnable. That runnable reads this listener's id and name to save the
 * rating.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;
import android.widget.RatingBar;

class PresenterRatingClickListener implements DialogInterface.OnClickListener {
    final long id;
    final BrowserPresenter presenter;
    final RatingBar ratingBar;
    final String name;

    PresenterRatingClickListener(BrowserPresenter presenter, RatingBar ratingBar, long id, String name) {
        this.presenter = presenter;
        this.ratingBar = ratingBar;
        this.id = id;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Runnable task = new PresenterRatingSubmitRunnable(this, this.ratingBar.getRating());
        new Thread(task).start();
    }
}
