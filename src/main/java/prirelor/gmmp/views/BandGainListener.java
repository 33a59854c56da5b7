/*
 * Shows one equaliser band's seek bar as a gain in dB. The label follows every progress change,
 * and the band's gain is set on the DSP controller when tracking stops.
 */
package prirelor.gmmp.views;

import android.widget.SeekBar;
import android.widget.TextView;

import prirelor.gmmp.audiofx.DspController;

class BandGainListener implements SeekBar.OnSeekBarChangeListener {
  private int band;
  private DspController dsp;
  private TextView label;

  public BandGainListener(int band, DspController dsp, TextView label) {
    this.band = band;
    this.dsp = dsp;
    this.label = label;
  }

  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // (progress - 120) / 10.0: progress 135 shows "1.5 dB" and progress 100 shows "-2.0 dB".
    double gain = (seekBar.getProgress() - 120) / 10.0;

    label.setText(String.format("%.1f dB", gain));
  }

  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  public void onStopTrackingTouch(SeekBar seekBar) {
    double gain = (seekBar.getProgress() - 120) / 10.0;

    // This is the only place a drag reaches the DSP, so the gain changes once per release and not
    // once per progress step.
    dsp.setBandGain(band, gain);
    label.setText(String.format("%.1f dB", gain));
  }
}
