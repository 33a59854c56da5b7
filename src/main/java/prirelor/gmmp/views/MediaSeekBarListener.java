/*
 * Drives seeking from the now-playing seek bar, whose progress is read as thousandths of the
 * track. While the user drags, the view's updateTimes flag is off and only the m_CurrentTime label
 * follows the thumb. On release the flag is set again and the service seeks.
 */
package prirelor.gmmp.views;

import android.widget.SeekBar;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.util.StringUtil;

class MediaSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MediaControlView view;

    MediaSeekBarListener(MediaControlView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, int progress,
            boolean fromUser) {
        // Programmatic progress updates are ignored so they don't rewrite the label.
        if (!fromUser) {
            return;
        }
        float percent = progress / 1000f;
        MusicService musicService = view.musicServiceConnection.getService();

        if (musicService != null) {
            // formatTime gets the target position divided by 1000: duration 200000 and progress
            // 250 give 50.
            int duration = (int) (musicService.getPlayerDuration() * percent / 1000f);
            view.m_CurrentTime.setText(StringUtil.formatTime(duration));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        view.updateTimes = false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        view.updateTimes = true;

        float percent = seekBar.getProgress() / 1000f;

        MusicService musicService = view.musicServiceConnection.getService();
        if (musicService != null) {
            // The same example seeks to 50000, undivided. With no service available nothing seeks,
            // but updateTimes is still restored.
            view.lastSeekPosition = (int) (musicService.getPlayerDuration() * percent);
            view.seekCountdown = 3;
            musicService.seekTo(view.lastSeekPosition);
        }
    }
}
