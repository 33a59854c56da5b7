package prirelor.gmmp.fragments;

import android.content.DialogInterface;

import prirelor.gmmp.core.MusicService;

/**
 * Cancels the sleep timer. Nothing happens when getService() returns null.
 */
class SleepTimerCancelListener implements DialogInterface.OnClickListener
{
    final NowPlayingFragment fragment;

    SleepTimerCancelListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        MusicService service = fragment.serviceHolder.getService();

        if (service != null) {
            service.cancelSleepTimer();
        }
    }
}
