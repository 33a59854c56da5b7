/*
 * Reads the rating bar value when the dialog button is clicked and starts
 * SmartRatingSubmitRunnable on a new thread. That runnable takes the track id and name from this
 * listener to save the rating.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;
import android.widget.RatingBar;

class SmartRatingDialogListener implements DialogInterface.OnClickListener {
    final long id;
    final SmartPresenter presenter;
    final RatingBar ratingBar;
    final String name;

    SmartRatingDialogListener(SmartPresenter presenter, RatingBar ratingBar, long id, String name) {
        this.presenter = presenter;
        this.ratingBar = ratingBar;
        this.id = id;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Runnable task = new SmartRatingSubmitRunnable(this, this.ratingBar.getRating());
        new Thread(task).start();
    }
}
