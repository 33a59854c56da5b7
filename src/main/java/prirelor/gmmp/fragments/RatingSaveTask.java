package prirelor.gmmp.fragments;

import prirelor.gmmp.util.TagWriter;

/**
 * Saves one track's rating. The activity and service are read from the fragment when the task
 * runs, not when it is queued.
 */
class RatingSaveTask implements Runnable
{
    final RatingDialogListener owner;
    final long itemId;

    final float rating;

    RatingSaveTask(RatingDialogListener owner, long itemId, float rating) {
        this.owner = owner;
        this.itemId = itemId;
        this.rating = rating;
    }

    @Override
    public void run()
    {
        TagWriter.saveRating(owner.fragment.getActivity(), owner.fragment.serviceHolder.getService(), itemId, owner.text, rating);
    }
}
