/*
 * Handles the playback tempo dialog and stores each change straight into the
 * "audio_playback_tempo" preference as a percentage. Plus and minus step one percent from the
 * stored value, clamped to 200 and 50. Releasing the bar sets the tempo in 5% steps. Cancelling
 * writes back the tempo the dialog opened with, and confirming does nothing more.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.TextView;

import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.SeekBarPlusMinusCallback;

class TempoDialogListener implements SeekBarPlusMinusCallback {

    final EffectsFragment fragment;
    final int mOriginalTempo;
    int tempo;

    TempoDialogListener(EffectsFragment effectsFragment, int i) {
        this.fragment = effectsFragment;
        this.mOriginalTempo = i;
    }

    @Override
    public void onPlusClick(TextView textView, SeekBar seekBar) {
        // Starts from the stored tempo, not the bar, so 1% steps build up: 100 becomes 101.
        applyTempo(textView, seekBar, Math.min(PreferenceUtil.getInt(this.fragment.getActivity(), "audio_playback_tempo", 100) + 1, 200));
    }

    @Override
    public void onMinusClick(TextView textView, SeekBar seekBar) {
        applyTempo(textView, seekBar, Math.max(PreferenceUtil.getInt(this.fragment.getActivity(), "audio_playback_tempo", 100) - 1, 50));
    }

    // The seek bar moves in steps of 5, so other values only update the text.
    private void applyTempo(TextView textView, SeekBar seekBar, int i) {
        PreferenceUtil.putInt(this.fragment.getActivity(), "audio_playback_tempo", i);
        if (i % 5 == 0) {
            // E.g. 125 sets progress (125 - 50) / 5 = 15, while 123 leaves the bar in place.
            seekBar.setProgress((i - 50) / 5);
            updateValueText(textView, i);
        } else {
            updateValueText(textView, i);
        }
    }

    @Override
    public void updateValueText(TextView textView, int i) {
        // Shown as a multiplier: 125 becomes "1.25x".
        textView.setText(String.format("%.2fx", new Object[]{Double.valueOf(((double) i) / 100.0d)}));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
    }

    @Override
    public void onStopTracking(SeekBar seekBar) {
        // Inverse of the mapping in applyTempo: progress 10 gives 10 * 5 + 50 = 100, shown as
        // "1.00x".
        this.tempo = (seekBar.getProgress() * 5) + 50;
        PreferenceUtil.putInt(this.fragment.getActivity(), "audio_playback_tempo", this.tempo);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        PreferenceUtil.putInt(this.fragment.getActivity(), "audio_playback_tempo", this.mOriginalTempo);
    }
}
