/*
 * Builds the preamp row: a header naming the preamp with its current gain, and a seek bar between
 * minus and plus buttons. Dragging goes through PreampGainListener, which shows the gain live and
 * sets it on the DSP at release. Holding a button runs a PreampStepper through
 * RepeatTouchListener; the stepper sets the gain and moves the bar, and moving the bar refreshes
 * the label through the listener. The DspController and seek bar are shared by both paths.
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

public class PreampView extends LinearLayout {
  private RepeatTouchListener increaser;
  private RepeatTouchListener decreaser;

  public PreampView(Context context, int minimum, int maximum, DspController dsp, boolean isShown) {
    super(context);

    double gain = 0.0;

    // If isShown is false, the DSP is not read and the row starts at 0.0 dB.
    if (isShown) {
      gain = dsp.getPreampGain();
    }

    // The layout ids come from overridable methods called inside this constructor, before a
    // subclass's own fields are initialised.
    LinearLayout dspSeparator = (LinearLayout) ThemeHelper.inflate(context, getDspSeperatorId(), this, true);
    TextView frequency = ButterKnife.findById(dspSeparator, R.id.eq_seperator_freq);
    TextView gainField = ButterKnife.findById(dspSeparator, R.id.eq_seperator_gain);
    gainField.setText(String.format("%.1f dB", gain));

    LinearLayout seekBarPlusMinus = (LinearLayout) ThemeHelper.inflate(context, getPlusMinusSeekBarId(), this, true);
    SeekBar seekBar = ButterKnife.findById(seekBarPlusMinus, R.id.precision_seekbar_seekbar);
    seekBar.setMax(maximum - minimum);
    // Progress 120 is 0 dB, one step is 0.1 dB
    seekBar.setProgress((int) (gain * 10) + 120);
    seekBar.setOnSeekBarChangeListener(new PreampGainListener(dsp, gainField));
    ThemeHelper.tintSeekBar(seekBar);

    // Each step is ±0.1 dB, equal to one unit of progress.
    PreampStepper stepperDown = new PreampStepper(minimum, maximum, dsp, seekBar, -0.1),
                    stepperUp   = new PreampStepper(minimum, maximum, dsp, seekBar,  0.1);
    // Holding a button repeats its stepper, passing an interval argument of 1000/10, which is 100.
    decreaser = new RepeatTouchListener(stepperDown, 1000/10);
    increaser = new RepeatTouchListener(stepperUp,   1000/10);
    ButterKnife.findById(seekBarPlusMinus, R.id.precision_seekbar_minus).setOnTouchListener(decreaser);
    ButterKnife.findById(seekBarPlusMinus, R.id.precision_seekbar_plus).setOnTouchListener(increaser);

    frequency.setText(context.getString(R.string.eq_preamp));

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
   * Releases the repeat listeners on collection. Any exception from super.finalize is ignored so
   * that both releases still happen.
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
