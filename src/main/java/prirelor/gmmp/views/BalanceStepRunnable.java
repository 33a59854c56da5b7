/*
 * One button step of the balance control: reads the controller's current balance, adds a fixed
 * delta, clamps it to -1.0..1.0, stores it back and moves the seek bar to match.
 */
package prirelor.gmmp.views;

import android.widget.SeekBar;

import prirelor.gmmp.audiofx.DspController;

class BalanceStepRunnable implements Runnable {
    private DspController equalizer;
    private SeekBar seekBar;

    private double delta;

    public BalanceStepRunnable(DspController equalizer, SeekBar seekBar, double delta) {
        this.equalizer = equalizer;
        this.seekBar = seekBar;
        this.delta = delta;
    }

    @Override
    public void run() {
        double balance = equalizer.getBalance() + delta;

        // For example, 0.995 + 0.01 = 1.005 clamps to 1.0, which is progress 200.
        if (balance > 1.0) {
            balance = 1.0;
        } else if (balance < -1.0) {
            balance = -1.0;
        }

        equalizer.setBalance(balance);
        seekBar.setProgress((int)(balance * 100) + 100);
    }
}
