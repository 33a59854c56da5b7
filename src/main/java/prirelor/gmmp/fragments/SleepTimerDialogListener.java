package prirelor.gmmp.fragments;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.TextView;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.SeekBarCallback;

/**
 * The minutes are set only when the user releases the bar, so confirming without moving it keeps
 * the default.
 */
class SleepTimerDialogListener implements SeekBarCallback
{
    final NowPlayingFragment fragment;
    final int defaultMinutes;
    int minutes;

    SleepTimerDialogListener(NowPlayingFragment fragment, int defaultMinutes) {
        this.fragment = fragment;
        this.defaultMinutes = defaultMinutes;
        minutes = this.defaultMinutes;
    }

    @Override
    public void updateValueText(TextView view, int value) {
        view.setText(String.format("%d min", value));
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // noop
    }

    /**
     * For example, progress 0 gives 5 minutes and progress 11 gives 60.
     */
    @Override
    public void onStopTracking(SeekBar bar)
    {
        // each seek bar step is 5 minutes, starting at 5
        minutes = bar.getProgress() * 5 + 5;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The choice is saved as a preference before it is applied, so it is kept even when there
        // is no service.
        PreferenceUtil.putInt(fragment.getActivity(), "sleep_timer", minutes);
        MusicService service = fragment.serviceHolder.getService();

        if (service != null) {
            service.startSleepTimer(minutes);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // noop
    }
}
