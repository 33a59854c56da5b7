/*
 * Holds a playlist row's name text and overflow button, tags the row view with itself so bindView
 * can find it, and sends overflow clicks to the shared listener.
 */
package prirelor.gmmp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PlaylistsAdapter$ViewHolder {

    TextView NameText;
    ImageButton OverflowButton;

    public PlaylistsAdapter$ViewHolder(View view, View.OnClickListener clickListener) {
        ButterKnife.inject(this, view);
        view.setTag(this);

        OverflowButton.setOnClickListener(clickListener);
    }

}
