/*
 * Holds one playlist track row's views plus its track, one-based number and pending load task. The
 * constructor fills the view fields through ButterKnife, stores itself as the row's tag so getView
 * can recover it from a recycled view, and sends overflow clicks to the shared listener.
 */
package prirelor.gmmp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import prirelor.gmmp.data.track.TrackItem;

class PlaylistFileAdapter$ViewHolder {

    TextView TitleText;
    TextView ArtistText;
    TextView DurationText;
    View Picker;
    ImageButton OverflowButton;

    PlaylistItemLoadTask loadTask;
    TrackItem item;
    int position;

    public PlaylistFileAdapter$ViewHolder(View view, View.OnClickListener clickListener) {
        ButterKnife.inject(this, view);
        view.setTag(this);
        OverflowButton.setOnClickListener(clickListener);
    }
}
