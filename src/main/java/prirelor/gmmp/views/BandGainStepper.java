/*
 * Nudges one band's gain by a fixed step each time it runs. The result is clamped to the minimum
 * and maximum, and the seek bar then moves to match.
 */
package prirelor.gmmp.views;

import android.widget.SeekBar;

import prirelor.gmmp.audiofx.DspController;

class BandGainStepper implements Runnable {
  private int band;
  private DspController dsp;
  private SeekBar seekBar;
  private int maxValue;
  private int minValue;
  private double step;

  public BandGainStepper(int band, int minimum, int maximum, DspController dsp, SeekBar seekBar, double step) {
    this.band = band;
    this.dsp = dsp;
    this.seekBar = seekBar;
    minValue = minimum;
    maxValue = maximum;
    this.step = step;
  }

  public void run() {
    // The gain is read from dsp and not from the bar, so each run builds on the last value that
    // was set.
    double val = dsp.getBandGain(band) + step;
    if (val > maxValue) {
      val = maxValue;
    } else if (val < minValue) {
      val = minValue;
    }

    dsp.setBandGain(band, val);
    // setProgress also fires the bar's change listener, which refreshes the dB label. With maximum
    // 12, a gain of 12.0 plus 0.1 is clamped to 12, giving progress 240.
    seekBar.setProgress((int) (val * 10) + 120);
  }
}
