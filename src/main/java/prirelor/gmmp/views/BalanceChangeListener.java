/*
 * Turns a balance seek bar into a stereo balance value. The label follows the bar while it is
 * dragged, and the value goes to the DSP controller only when the drag ends. Progress maps as
 * (progress - 100) / 100.0, so progress 100 is centre.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import prirelor.gmmp.audiofx.DspController;
import prirelor.gmmp.classic.R;

class BalanceChangeListener implements SeekBar.OnSeekBarChangeListener {
  private DspController dsp;
  private Context context;
  private TextView label;

  public BalanceChangeListener(Context context, DspController dsp, TextView label) {
    this.dsp = dsp;
    this.label = label;
    this.context = context;
  }

  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only the label changes here; dsp is not touched until tracking stops. For example, progress
    // 150 gives 0.5, shown as "50% right".
    updateLabel((seekBar.getProgress() - 100) / 100.0);
  }

  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  public void onStopTrackingTouch(SeekBar seekBar) {
    double newval = (seekBar.getProgress() - 100) / 100.0;
    dsp.setBalance(newval);
    updateLabel(newval);
  }

  private void updateLabel(double balance) {
    // With a null context the label is left as it is.
    if (context != null) {
      if (balance == 0.0) {
        label.setText(context.getString(R.string.center));
      } else if (balance < 0.0) {
        // The sign is flipped so the left side shows a positive percent: progress 50 gives -0.5,
        // shown as "50% left".
        label.setText(String.format("%d%% %s", (int) (balance * -100.0), context.getString(R.string.left)));
      } else {
        label.setText(String.format("%d%% %s", (int) (balance * 100.0), context.getString(R.string.right)));
      }
    }
  }
}
