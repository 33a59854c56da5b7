/*
 * Builds the row for one equaliser band: a header with the band's name and current gain, and a
 * seek bar flanked by minus and plus buttons. Dragging the bar goes through BandGainListener,
 * which updates the label live and sets the gain on release. Holding a button drives a
 * BandGainStepper through RepeatTouchListener; the stepper writes the gain to the DSP and moves
 * the bar, and moving the bar refreshes the label through the same listener. Both paths share one
 * DspController and one seek bar.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import prirelor.gmmp.audiofx.DspController;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.ThemeHelper;

public class EqBandView extends LinearLayout {
  private RepeatTouchListener increaser;
  private RepeatTouchListener decreaser;

  public EqBandView(Context context, int band, int minimum, int maximum, DspController dsp, boolean isBassTreble, boolean isShown) {
    super(context);

    double gain = 0.0;

    // When isShown is false the DSP is never queried, and the row starts at 0.0 dB.
    if (isShown) {
      gain = dsp.getBandGain(band);
    }

    // Both layout ids come from overridable methods, which run during this constructor, before any
    // subclass fields are set.
    LinearLayout dspSeparator = (LinearLayout) ThemeHelper.inflate(context, getDspSeperatorId(), this, true);
    TextView frequency = ButterKnife.findById(dspSeparator, R.id.eq_seperator_freq);
    TextView gainField = ButterKnife.findById(dspSeparator, R.id.eq_seperator_gain);
    gainField.setText(String.format("%.1f dB", gain));

    LinearLayout seekBarPlusMinus = (LinearLayout) ThemeHelper.inflate(context, getPlusMinusSeekBarId(), this, true);
    SeekBar seekBar = ButterKnife.findById(seekBarPlusMinus, R.id.precision_seekbar_seekbar);
    seekBar.setMax(maximum - minimum);
    // Progress 120 is 0 dB, one step is 0.1 dB
    seekBar.setProgress((int) (gain * 10) + 120);
    seekBar.setOnSeekBarChangeListener(new BandGainListener(band, dsp, gainField));
    ThemeHelper.tintSeekBar(seekBar);

    // The steps are ±0.1 dB, which is one unit of seek bar progress.
    BandGainStepper stepperDown = new BandGainStepper(band, minimum, maximum, dsp, seekBar, -0.1),
                    stepperUp   = new BandGainStepper(band, minimum, maximum, dsp, seekBar,  0.1);
    // Each button repeats its stepper, passing an interval argument of 1000/10, which is 100.
    decreaser = new RepeatTouchListener(stepperDown, 1000/10);
    increaser = new RepeatTouchListener(stepperUp,   1000/10);
    ButterKnife.findById(seekBarPlusMinus, R.id.precision_seekbar_minus).setOnTouchListener(decreaser);
    ButterKnife.findById(seekBarPlusMinus, R.id.precision_seekbar_plus).setOnTouchListener(increaser);

    if (isBassTreble) {
      // In bass-and-treble mode, band 0 is labelled bass and every other band is labelled treble.
      if (band == 0) {
        frequency.setText(context.getString(R.string.eq_bass));
      } else {
        frequency.setText(context.getString(R.string.eq_treble));
      }
    } else {
      int freq = (int) dsp.getBandFreq(band);
      // Integer division drops the fraction, so 1500 Hz shows as "1k Hz" while 999 Hz shows as
      // "999 Hz".
      if (freq < 1000) {
        frequency.setText(String.format("%d Hz", freq));
      } else {
        frequency.setText(String.format("%dk Hz", freq / 1000));
      }
    }

    setOrientation(VERTICAL);
    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  protected int getDspSeperatorId() {
    return R.layout.view_dsp_seperator;
  }

  protected int getPlusMinusSeekBarId() {
    return R.layout.view_seekbar_plus_minus;
  }

  /**
   * Releases both repeat listeners when the view is collected. An exception from super.finalize is
   * swallowed so that the releases still run.
   */
  public void finalize() {
    try {
      super.finalize();
    } catch (Throwable ex) {
    }
    decreaser.release();
    increaser.release();
  }
}
