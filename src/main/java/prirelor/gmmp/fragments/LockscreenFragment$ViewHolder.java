/*
 * Holds the lockscreen's unlock button and two background image views, filled by ButterKnife
 * injection when the holder is constructed from a view.
 */
package prirelor.gmmp.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class LockscreenFragment$ViewHolder {
    ImageView crossfadeBackground;
    ImageView background;
    ImageButton unlockButton;

    public LockscreenFragment$ViewHolder(View view)
    {
        ButterKnife.inject(this, view);
    }
}
