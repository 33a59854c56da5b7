/*
 * Refreshes the preference dialog's summary on every progress change, from the user or from code.
 * It uses the same formula as onCreateDialogView: (progress + minValue) * divisor, divided by
 * scale unless scale is 0, plus the unit.
 */
package prirelor.gmmp.views;

import android.widget.SeekBar;
import android.widget.TextView;

class SeekBarSummaryListener implements SeekBar.OnSeekBarChangeListener {
    final SeekBarPreference preference;
    final TextView summary;

    SeekBarSummaryListener(SeekBarPreference preference, TextView summary) {
        this.preference = preference;
        this.summary = summary;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int preview = ((progress + preference.minValue) * preference.divisor);

        String val;

        // Progress 20, min 5 and divisor 2 give 50; scale 4 then shows "12.5".
        if (preference.scale == 0) {
            val = Integer.toString(preview);
        } else {
            val = Float.toString((float) preview / preference.scale);
        }

        if (preference.unit != null) {
            val += " " + preference.unit;
        }

        summary.setText(val);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
