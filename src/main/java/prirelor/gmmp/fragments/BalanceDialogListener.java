/*
 * Drives the balance seek-bar dialog of the effects fragment: each release of the bar applies the
 * new balance to the DSP controller at once, cancelling restores the balance the dialog opened
 * with, and confirming only refreshes the fragment's balance label.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.TextView;

import prirelor.gmmp.audiofx.DspController;
import prirelor.gmmp.util.SeekBarCallback;

class BalanceDialogListener implements SeekBarCallback {
    /**
     * Last applied balance, starting at the original, so confirming without touching the bar shows
     * the balance unchanged.
     */
    double balance;

    final EffectsFragment fragment;
    final double mOriginalBalance;

    final DspController dspController;

    BalanceDialogListener(EffectsFragment effectsFragment, DspController dspController, double d) {
        this.fragment = effectsFragment;
        this.dspController = dspController;
        this.mOriginalBalance = d;
        this.balance = d;
    }

    @Override
    public void updateValueText(TextView textView, int i) {
        textView.setText(this.fragment.formatBalanceValue(i));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
    }

    @Override
    public void onStopTracking(SeekBar seekBar) {
        // Each progress step is 0.05 of balance, offset so that progress 20 is centred.
        this.balance = ((double) ((seekBar.getProgress() * 5) - 100)) / 100.0d;
        this.dspController.setBalance(this.balance);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.dspController.setBalance(this.mOriginalBalance);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.m_BalanceTextView.setText(this.fragment.formatBalance(this.balance));
    }
}
