/*
 * Caches a header row's title and overflow button, tags the row with the holder, and wires the
 * button to the given listener.
 */
package prirelor.gmmp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

public class HeaderAdapter$ViewHolder {
    TextView HeaderTitle;

    ImageButton OverflowButton;

    public HeaderAdapter$ViewHolder(View view, View.OnClickListener listener) {
        ButterKnife.inject(this, view);
        view.setTag(this);
        OverflowButton.setOnClickListener(listener);
    }
}
