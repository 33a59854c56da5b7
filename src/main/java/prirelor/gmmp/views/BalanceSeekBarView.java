/*
 * Builds a balance control row: a header with a name and a text readout, and a seek bar with minus
 * and plus buttons, all inflated into this vertical layout. The seek bar maps balance -1.0..1.0
 * onto progress 0..200. Dragging is handled by BalanceChangeListener, while each button repeats
 * BalanceStepRunnable steps of 0.01 through a RepeatTouchListener. The readout is set once here
 * from the starting balance.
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

public class BalanceSeekBarView extends LinearLayout {
    /**
     * Kept as fields so finalize can release their handlers.
     */
    private RepeatTouchListener decrementTouch;
    private RepeatTouchListener incrementTouch;

    public BalanceSeekBarView(Context context, DspController equalizer, boolean updatePropGain) {
        super(context);

        // When updatePropGain is false the controller is not read and the control starts centred.
        double balance = updatePropGain ? equalizer.getBalance() : 0.0;

        LinearLayout dspSeperator = (LinearLayout) ThemeHelper.inflate(context, getDspSeperatorId(), this, true);
        TextView balanceName = ButterKnife.findById(dspSeperator, R.id.eq_seperator_freq);
        TextView balanceOverview = ButterKnife.findById(dspSeperator, R.id.eq_seperator_gain);
        LinearLayout seekBarView = (LinearLayout)ThemeHelper.inflate(context, getPlusMinusSeekBarId(), this, true);
        SeekBar seekBar = ButterKnife.findById(seekBarView, R.id.precision_seekbar_seekbar);

        seekBar.setMax(200);
        // Truncated percent: balance -0.25 gives -25 and progress 75, and balance 0.4 gives 40 and
        // progress 140.
        int newGain = (int)(balance * 100);
        seekBar.setProgress(newGain + 100);
        seekBar.setOnSeekBarChangeListener(
                new BalanceChangeListener(context, equalizer, balanceOverview));

        ThemeHelper.tintSeekBar(seekBar);

        // A held button fires every 100 ms and moves 0.01 each time, so crossing the full -1..1
        // range takes 200 steps, about 20 seconds.
        decrementTouch = new RepeatTouchListener(
                new BalanceStepRunnable(equalizer, seekBar, -0.01), 100L);
        incrementTouch = new RepeatTouchListener(
                new BalanceStepRunnable(equalizer, seekBar, 0.01), 100L);
        ButterKnife.findById(seekBarView, R.id.precision_seekbar_minus).setOnTouchListener(decrementTouch);
        ButterKnife.findById(seekBarView, R.id.precision_seekbar_plus).setOnTouchListener(incrementTouch);

        balanceName.setText(context.getString(R.string.eq_balance));

        // Example readouts: 0.0 shows center, -0.25 shows "25% left" and 0.4 shows "40% right".
        if (balance == 0.0) {
            balanceOverview.setText(context.getString(R.string.center));
        } else if (balance < 0.0) {
            balanceOverview.setText(String.format("%d%% %s", (int)(-100.0 * balance),
                    context.getString(R.string.left)));
        } else {
            balanceOverview.setText(String.format("%d%% %s", newGain,
                    context.getString(R.string.right)));
        }

        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable t) {
            // do nothing
        }

        // Release drops each listener's handler and repeater, so a repeat already queued runs at
        // most once more and then stops rescheduling.
        decrementTouch.release();
        incrementTouch.release();
    }

    /**
     * Both layout ids are read from the constructor, so an override runs before any subclass field
     * initialisers and must not rely on them.
     */
    protected int getDspSeperatorId() {
        return R.layout.view_dsp_seperator;
    }

    protected int getPlusMinusSeekBarId() {
        return R.layout.view_seekbar_plus_minus;
    }
}
