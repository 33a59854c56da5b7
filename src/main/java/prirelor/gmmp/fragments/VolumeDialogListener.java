package prirelor.gmmp.fragments;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

import prirelor.gmmp.cast.CastManager;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.SeekBarCallback;

/**
 * Each move of the bar applies the volume at once. Cancelling restores the level from when the
 * dialog opened.
 */
class VolumeDialogListener implements SeekBarCallback
{
    final NowPlayingFragment fragment;
    final CastManager playback;
    final AudioManager audioManager;
    final float startVolume;
    final int originalVolume;

    VolumeDialogListener(NowPlayingFragment fragment, CastManager playback, AudioManager audioManager, float startVolume, int originalVolume) {
        this.fragment = fragment;
        this.playback = playback;
        this.audioManager = audioManager;
        this.startVolume = startVolume;
        this.originalVolume = originalVolume;
    }

    @Override
    public void updateValueText(TextView view, int value) {
        view.setText(String.format("%d%%", value));
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Progress is a percentage scaled to a fraction, so 50 gives 0.5.
        float newVolume = (float)progress / 100.0F;

        try
        {
            if (playback != null)
            {
                playback.setVolume(newVolume);
            }
            else
            {
                // Without cast playback, the fraction scales the stream's own maximum. For
                // example, 0.5 of a 15-step maximum gives 7 after truncation.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(newVolume * (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
            }
        }
        catch(Exception ex)
        {
            Logger.logException("NowPlayingFragment", ex);
        }
    }

    @Override
    public void onStopTracking(SeekBar bar) {}

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (playback != null)
        {
            playback.setVolume(startVolume);
        }
        else
        {
            // The raw stream index is restored here, not a fraction.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {} // noop
}
