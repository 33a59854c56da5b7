package prirelor.gmmp.fragments;

import android.content.DialogInterface;

/**
 * Dialog click handler whose body is empty.
 */
class NoOpDialogListener implements DialogInterface.OnClickListener
{
    final NowPlayingFragment fragment;

    NoOpDialogListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // noop
    }
}
