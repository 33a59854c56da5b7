package prirelor.gmmp.fragments;

import android.content.DialogInterface;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.views.TimeSelectView;

/**
 * Jumps to the picked time in the current track. It does nothing if the holder or the service is
 * null.
 */
class SleepTimeConfirmListener implements DialogInterface.OnClickListener
{
    final NowPlayingFragment fragment;
    final TimeSelectView timePicker;

    SleepTimeConfirmListener(NowPlayingFragment fragment, TimeSelectView timePicker) {
        this.fragment = fragment;
        this.timePicker = timePicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (fragment.serviceHolder != null)
        {
            int time = timePicker.getTotalSeconds();
            MusicService service = fragment.serviceHolder.getService();

            if (service != null)
            {
                // The seek takes milliseconds, so 90 seconds becomes 90000.
                service.seekTo(time * 1000);
            }
        }
    }
}
