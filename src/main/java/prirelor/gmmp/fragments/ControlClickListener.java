package prirelor.gmmp.fragments;

import android.view.View;

/**
 * Any click on the attached view opens the rating dialog.
 */
class ControlClickListener implements View.OnClickListener
{
    final NowPlayingFragment fragment;

    ControlClickListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        fragment.showRatingDialog();
    }
}
