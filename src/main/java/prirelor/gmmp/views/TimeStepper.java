/*
 * One hold-to-repeat step for a time field. It parses the text, adds the step, wraps past either
 * limit to the opposite one, and writes the result back, zero-padded to two digits when asked.
 */
package prirelor.gmmp.views;

import android.text.Editable;
import android.widget.EditText;

import prirelor.gmmp.util.Logger;

class TimeStepper implements Runnable {
    private EditText field;
    private int step;
    private int minValue;
    private int maxValue;

    private boolean zeroPad;

    public TimeStepper(EditText field, int step, int minValue, int maxValue,
            boolean zeroPad) {
        this.field = field;
        this.step = step;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.zeroPad = zeroPad;
    }

    @Override
    public void run() {
        Editable text = field.getText();
        Integer value = 0;

        try {
            // There is no trim here, so text that doesn't parse, including text with spaces, is
            // logged and treated as 0 before the step.
            value = Integer.parseInt(text.toString());
        } catch (Exception e) {
            Logger.log("TimeSelectView", e);
        }

        value += step;

        // With a limit of 59, 59 + 1 becomes 0 and 0 - 1 becomes 59. A typed 75 plus one also
        // becomes 0.
        if (value < minValue) {
            value = maxValue;
        } else if (value > maxValue) {
            value = minValue;
        }


        text.clear();
        if (zeroPad) {
            text.append(String.format("%02d", value));
        } else {
            text.append(value.toString());
        }
    }
}
