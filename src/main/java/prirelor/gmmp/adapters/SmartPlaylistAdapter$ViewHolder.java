/*
 * Holds a smart playlist row's name and overflow button, tags the row view with itself so getView
 * can reuse it, and sends overflow clicks to the shared listener.
 */
package prirelor.gmmp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

class SmartPlaylistAdapter$ViewHolder {

    TextView PlaylistName;
    ImageButton OverflowButton;

    public SmartPlaylistAdapter$ViewHolder(View view, View.OnClickListener clickListener) {
        ButterKnife.inject(this, view);
        view.setTag(this);

        OverflowButton.setOnClickListener(clickListener);

    }
}
