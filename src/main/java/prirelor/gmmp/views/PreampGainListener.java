/*
 * Shows the preamp seek bar as a gain in dB. The label follows every progress change, and the
 * preamp gain is set on the DSP controller only when tracking stops.
 */
package prirelor.gmmp.views;

import android.widget.SeekBar;
import android.widget.TextView;

import prirelor.gmmp.audiofx.DspController;

class PreampGainListener implements SeekBar.OnSeekBarChangeListener {
  private DspController dsp;
  private TextView label;

  public PreampGainListener(DspController dsp, TextView label) {
    this.dsp = dsp;
    this.label = label;
  }

  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // (progress - 120) / 10.0: progress 150 shows "3.0 dB" and progress 90 shows "-3.0 dB".
    double gain = (seekBar.getProgress() - 120) / 10.0;

    label.setText(String.format("%.1f dB", gain));
  }

  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  public void onStopTrackingTouch(SeekBar seekBar) {
    double gain = (seekBar.getProgress() - 120) / 10.0;

    // Setting the gain only on release means a drag sends one value to the DSP.
    dsp.setPreampGain(gain);
    label.setText(String.format("%.1f dB", gain));
  }
}
