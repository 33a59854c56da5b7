/*
 * Dialog preference that edits a number with a seek bar. In float mode it stores progress / 100 as
 * a float. Otherwise it stores an int: progress plus the minimum, multiplied by the divisor.
 * Settings come from Styleables.SeekBarPreference attributes. The summary shows that value,
 * divided by scale when scale is non-zero, plus an optional unit, and SeekBarSummaryListener keeps
 * it current while dragging.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.misc.Styleables;
import prirelor.gmmp.theme.ThemeHelper;

public class SeekBarPreference extends com.caldelix.holoaccent.preference.a_2 {

    String unit;
    private SeekBar seekBar;

    int minValue;
    private int maxValue;
    private int defaultValue;
    int divisor;
    private boolean floatMode;

    float scale;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index. The defaults are divisor 1, float mode on, min 0, max 100,
        // default 50 and scale 1.
        TypedArray array = context.obtainStyledAttributes(attrs, Styleables.SeekBarPreference);

        divisor = array.getInt(4, 1);
        floatMode = array.getBoolean(5, true);
        // Float mode ignores the divisor.
        if (floatMode) {
            divisor = 1;
        }

        // Bounds are stored divided by the divisor: max 1000 with divisor 10 gives 100.
        minValue = array.getInt(3, 0) / divisor;
        maxValue = array.getInt(2, 100) / divisor;

        defaultValue = array.getInt(0, 50);
        unit = array.getString(6);
        scale = array.getFloat(1, 1);

        array.recycle();
    }

    @Override
    protected View onCreateDialogView() {
        View view = ThemeHelper.inflate(getContext(), R.layout.dialog_pref_seek_bar, null, false);
        if (view == null) {
            return new LinearLayout(getContext());
        }

        int progress;
        if (floatMode) {
            // With no stored value, default 50 and max 100 give 0.5 and progress 50.
            progress = (int)
                    (100.0f *
                    getSharedPreferences().getFloat(getKey(),
                            ((float) defaultValue / (float)maxValue)));
        } else {
            // Stored 350 with divisor 10 and min 0 gives progress 35.
            progress = (getSharedPreferences().getInt(getKey(),
                            defaultValue) / divisor)
                            - minValue;
        }

        this.seekBar = ButterKnife.findById(view, R.id.seek_bar_preference_seek_bar);
        // Progress starts at 0, which stands for minValue.
        this.seekBar.setMax(maxValue - minValue);
        this.seekBar.setProgress((progress));

        // A 15 dp thumb offset, converted to pixels for this screen's density.
        float offset = 15f;
        int minPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offset,
                getContext().getResources().getDisplayMetrics());
        this.seekBar.setThumbOffset(minPx);

        TextView summaryText = ButterKnife.findById(view, R.id.seek_bar_preference_text);
        this.seekBar.setOnSeekBarChangeListener(new SeekBarSummaryListener(this, summaryText));

        int preview = ((progress + minValue) * divisor);

        String val;

        // Progress 35, min 0 and divisor 10 give preview 350; scale 10 shows "35.0" and scale 0
        // shows "350".
        if (scale == 0.0f) {
            val = Integer.toString(preview);
        } else {
            val = Float.toString((float)preview / scale);
        }
        if (unit != null) {
            val += " " + unit;
        }

        summaryText.setText(val);

        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Only a positive close with a live bar saves, and the bar reference is cleared either
        // way.
        if (positiveResult) {
            if (seekBar != null) {
                int progress = seekBar.getProgress();
                SharedPreferences.Editor editor = getEditor();
                if (floatMode) {
                    editor.putFloat(getKey(), (float) progress / 100.0f);
                } else {
                    // Inverse of the read above: progress 35 saves 350.
                    editor.putInt(getKey(), (progress + minValue) * divisor);
                }
                editor.apply();
            }
        }
        seekBar = null;
    }
}
