package prirelor.gmmp.fragments;

import android.content.DialogInterface;
import android.widget.RatingBar;

import prirelor.gmmp.data.track.TrackItem;

/**
 * Confirms the rating. The save runs as a task queued on the fragment's art loader, while the
 * displayed ratings update at once.
 */
class RatingDialogListener implements DialogInterface.OnClickListener
{
    final NowPlayingFragment fragment;
    final RatingBar bar;
    final TrackItem mediaItem;
    final String text;

    RatingDialogListener(NowPlayingFragment fragment, RatingBar bar, TrackItem mediaItem, String text) {
        this.fragment = fragment;
        this.bar = bar;
        this.mediaItem = mediaItem;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        float rating = bar.getRating();
        // The item's position is what is passed on as the track id.
        long trackId = mediaItem.getPosition();
        RatingSaveTask r = new RatingSaveTask(this, trackId, rating);
        fragment.artLoader.addTask(r);
        fragment.setRatings(rating);
    }
}
