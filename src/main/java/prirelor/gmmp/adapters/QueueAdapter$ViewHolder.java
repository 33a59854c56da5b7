/*
 * Holds one queue row's text views, picker and overflow button, tags the row view with itself so
 * getView can recover it on reuse, and sends overflow clicks to the shared listener.
 */
package prirelor.gmmp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

class QueueAdapter$ViewHolder {

    TextView TitleText;
    TextView ArtistText;
    TextView DurationText;
    View Picker;
    ImageButton OverflowButton;

    public QueueAdapter$ViewHolder(View view, View.OnClickListener clickListener) {
        ButterKnife.inject(this, view);
        view.setTag(this);

        OverflowButton.setOnClickListener(clickListener);
    }

}
