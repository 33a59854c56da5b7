/*
 * Moves the preamp gain by a fixed step each time it runs. The result is clamped between the
 * minimum and maximum, and the seek bar then moves to match.
 */
package prirelor.gmmp.views;

import android.widget.SeekBar;

import prirelor.gmmp.audiofx.DspController;

class PreampStepper implements Runnable {
  private DspController dsp;
  private SeekBar seekBar;
  private int maxValue;
  private int minValue;
  private double step;

  public PreampStepper(int minimum, int maximum, DspController dsp, SeekBar seekBar, double step) {
    minValue = minimum;
    maxValue = maximum;
    this.dsp = dsp;
    this.seekBar = seekBar;
    this.step = step;
  }

  public void run() {
    // The current gain comes from dsp, so repeated runs accumulate from the last value set.
    double val = dsp.getPreampGain() + step;
    if (val > maxValue) {
      val = maxValue;
    } else if (val < minValue) {
      val = minValue;
    }

    dsp.setPreampGain(val);
    // setProgress fires the bar's listener, which updates the label. With minimum -12, -12.0 minus
    // 0.1 clamps to -12, giving progress 0.
    seekBar.setProgress((int) (val * 10) + 120);
  }
}
