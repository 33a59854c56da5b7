package prirelor.gmmp.fragments;

import android.content.DialogInterface;

/**
 * Dialog click handler whose body is empty; pressing its button runs no code.
 */
class NoOpCancelListener implements DialogInterface.OnClickListener
{
    final NowPlayingFragment fragment;

    NoOpCancelListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // noop
    }
}
