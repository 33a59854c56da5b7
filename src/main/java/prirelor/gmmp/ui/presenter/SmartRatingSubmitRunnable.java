/*
 * Saves a rating through TagWriter for the id and name held by its owning listener, using the
 * smart presenter's activity and music service. It runs on the thread it was started on.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.util.TagWriter;

class SmartRatingSubmitRunnable implements Runnable {
    final SmartRatingDialogListener owner;
    final float rating;

    SmartRatingSubmitRunnable(SmartRatingDialogListener owner, float rating) {
        this.owner = owner;
        this.rating = rating;
    }

    @Override
    public void run() {
        TagWriter.saveRating(this.owner.presenter.getActivity(), this.owner.presenter.getMusicService(), this.owner.id, this.owner.name, this.rating);
    }
}
