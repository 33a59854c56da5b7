/*
 * Saves a float rating for one track. TagWriter.saveRating gets the activity, the music service,
 * the item id and the trackInfo read from the listener, plus the stored value.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.util.TagWriter;

class DelayedUpdateRunnable implements Runnable {
    final RatingDialogListener state;
    final float volume;

    DelayedUpdateRunnable(RatingDialogListener listener, float value) {
        state = listener;
        volume = value;
    }

    @Override
    public void run() {
        // The listener's fields are read when the task runs, not when it is constructed.
        TagWriter.saveRating(state.owner.getActivity(), state.owner.getMusicService(), state.itemId, state.trackInfo, volume);
    }
}
