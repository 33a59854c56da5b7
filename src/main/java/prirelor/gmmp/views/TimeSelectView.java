/*
 * Hours, minutes and seconds editor with minus and plus buttons. The initial seconds are split
 * into three text fields. Each button holds a RepeatTouchListener whose TimeStepper changes its
 * field by one every 100 ms and wraps within that field's limit. The getters read the fields back
 * by id, so typed text counts the same as stepped text; finalize releases the six listeners.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.ThemeHelper;

public class TimeSelectView extends LinearLayout {
    private RepeatTouchListener hourMinusListener;
    private RepeatTouchListener minuteMinusListener;
    private RepeatTouchListener secondMinusListener;
    private RepeatTouchListener hourPlusListener;
    private RepeatTouchListener minutePlusListener;
    private RepeatTouchListener secondPlusListener;

    public TimeSelectView(Context context, int initialSeconds, int maxSeconds) {
        super(context);

        View layout = ThemeHelper.inflate(context,
                R.layout.dialog_time_select, this, true);

        ImageButton hourMinus = ButterKnife.findById(layout, R.id.time_select_hour_minus);
        ImageButton minuteMinus = ButterKnife.findById(layout, R.id.time_select_minute_minus);
        ImageButton sedondMinus = ButterKnife.findById(layout, R.id.time_select_second_minus);

        ImageButton hourPlus = ButterKnife.findById(layout, R.id.time_select_hour_plus);
        ImageButton minutePlus = ButterKnife.findById(layout, R.id.time_select_minute_plus);
        ImageButton secondPlus = ButterKnife.findById(layout, R.id.time_select_second_plus);

        EditText hour = ButterKnife.findById(layout, R.id.time_select_hour_text);
        EditText minute = ButterKnife.findById(layout, R.id.time_select_minute_text);
        EditText second = ButterKnife.findById(layout, R.id.time_select_second_text);

        // 3725 seconds splits into 1 hour and a remainder of 125, which is 2 minutes and 5
        // seconds, shown as "1", "02" and "05".
        int hours = initialSeconds / 3600;
        int remainder = initialSeconds % 3600;
        int minutes = remainder / 60;
        int seconds = remainder % 60;

        setFieldText(hour, String.format("%d", hours));
        setFieldText(minute, String.format("%02d", minutes));
        setFieldText(second, String.format("%02d", seconds));

        // These limits stay when maxSeconds is 0 or less.
        int maxHour = 999;
        int maxMinute = 59;
        int maxSecond = 59;

        // Only the largest non-zero unit of the maximum duration limits its field
        if (maxSeconds > 0) {
            // 5400 gives an hour limit of 1, with minutes and seconds left at 59. 90 gives 0
            // hours, 1 minute and 59 seconds. 45 gives 0, 0 and 45.
            maxHour = maxSeconds / 3600;
            if (maxHour == 0) {
                maxMinute = (maxSeconds % 3600) / 60;
                if (maxMinute == 0) {
                    maxSecond = (maxSeconds % 3600) % 60;
                }
            }
        }

        // Hours are unpadded; minutes and seconds are zero-padded to two digits.
        TimeStepper hourMinusStepper =
                new TimeStepper(hour, -1, 0, maxHour, false);
        hourMinusListener = new RepeatTouchListener(hourMinusStepper, 100L);

        TimeStepper minuteMinusStepper =
                new TimeStepper(minute, -1, 0, maxMinute, true);
        minuteMinusListener = new RepeatTouchListener(minuteMinusStepper, 100L);

        TimeStepper secondMinusStepper =
                new TimeStepper(second, -1, 0, maxSecond, true);
        secondMinusListener = new RepeatTouchListener(secondMinusStepper, 100L);

        TimeStepper hourPlusStepper =
                new TimeStepper(hour, 1, 0, maxHour, false);
        hourPlusListener = new RepeatTouchListener(hourPlusStepper, 100L);

        TimeStepper minutePlusStepper =
                new TimeStepper(minute, 1, 0, maxMinute, true);
        minutePlusListener = new RepeatTouchListener(minutePlusStepper, 100L);

        TimeStepper secondPlusStepper =
                new TimeStepper(second, 1, 0, maxSecond, true);
        secondPlusListener = new RepeatTouchListener(secondPlusStepper, 100L);

        hourMinus.setOnTouchListener(hourMinusListener);
        minuteMinus.setOnTouchListener(minuteMinusListener);
        sedondMinus.setOnTouchListener(secondMinusListener);
        hourPlus.setOnTouchListener(hourPlusListener);
        minutePlus.setOnTouchListener(minutePlusListener);
        secondPlus.setOnTouchListener(secondPlusListener);
    }

    /**
     * Edits the field's Editable in place rather than replacing the text object.
     */
    private static void setFieldText(EditText field, String text) {
        Editable fieldText = field.getText();
        fieldText.clear();
        fieldText.append(text);
    }


    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable t) {
            // do nothing
        }

        // Release stops any queued repeat from rescheduling.
        hourMinusListener.release();
        minuteMinusListener.release();
        secondMinusListener.release();
        hourPlusListener.release();
        minutePlusListener.release();
        secondPlusListener.release();
    }

    /**
     * Each part is range-checked by its own getter: 1:02:05 gives 5 + 120 + 3600 = 3725.
     */
    public int getTotalSeconds() {
        return getSeconds() + (getMinutes() * 60) + (getHours() * 3600);
    }

    public int getSeconds() {
        Editable temp = ((EditText) ButterKnife.findById(this, R.id.time_select_second_text))
                .getText();

        int result = 0;

        try {
            result = Integer.parseInt(temp.toString().trim());
        } catch (Exception e) {
            // catch invalid input
        }

        // Unparsable text or a value outside 0..59 counts as 0, so "75" reads as 0.
        return result <= 59 && result >= 0 ? result : 0;
    }

    public int getMinutes() {
        Editable temp = ((EditText) ButterKnife.findById(this, R.id.time_select_minute_text))
                .getText();

        int result = 0;

        try {
            result = Integer.parseInt(temp.toString().trim());
        } catch (Exception e) {
            // catch invalid input
        }

        return result <= 59 && result >= 0 ? result : 0;
    }

    public int getHours() {
        Editable temp = ((EditText)ButterKnife.findById(this, R.id.time_select_hour_text)).getText();

        int result = 0;

        try {
            result = Integer.parseInt(temp.toString().trim());
        } catch (Exception e) {
            // catch invalid input
        }

        // Hours allow 0..999, which matches the default hour limit.
        return result <= 999 && result >= 0 ? result : 0;
    }
}
