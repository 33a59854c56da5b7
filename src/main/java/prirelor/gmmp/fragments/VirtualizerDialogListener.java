/*
 * Handles the virtualizer strength dialog, with strength kept in tenths of a percent. Releasing
 * the bar stores the strength in the "audio_virtualizer" preference at once. Cancelling stores the
 * strength the dialog opened with, and confirming only refreshes the fragment's label.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;
import android.widget.TextView;

import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.SeekBarCallback;

class VirtualizerDialogListener implements SeekBarCallback {

    final EffectsFragment fragment;
    final int mOriginalStrength;
    int strength;

    VirtualizerDialogListener(EffectsFragment effectsFragment, int i) {
        this.fragment = effectsFragment;
        this.mOriginalStrength = i;
        this.strength = i;
    }

    @Override
    public void updateValueText(TextView textView, int i) {
        // Integer division turns tenths into a whole percent: 550 shows "55%".
        textView.setText(String.format("%d%%", new Object[]{Integer.valueOf(i / 10)}));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
    }

    @Override
    public void onStopTracking(SeekBar seekBar) {
        FragmentActivity activity = this.fragment.getActivity();
        // With no activity there is no context to write with, so the strength is left unchanged.
        if (activity != null) {
            // Each progress step is 50, i.e. 5%: progress 20 gives 1000, shown as "100%".
            this.strength = (seekBar.getProgress() * 50) + 0;
            PreferenceUtil.putInt(activity, "audio_virtualizer", this.strength);
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        FragmentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            PreferenceUtil.putInt(activity, "audio_virtualizer", this.mOriginalStrength);
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Shows the last stored strength, or the original when the bar was never released.
        this.fragment.m_VirtualizerTextView.setText(String.format("%d%%", new Object[]{Integer.valueOf(this.strength / 10)}));
    }
}
