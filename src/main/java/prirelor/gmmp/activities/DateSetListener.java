/*
 * Receives the picked date, writes it into the owning DateButtonListener's Calendar and shows it
 * in that listener's EditText using its DateFormat.
 */
package prirelor.gmmp.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.DateFormat;

class DateSetListener implements DatePickerDialog.OnDateSetListener {

    final DateButtonListener owner;

    DateSetListener(DateButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDateSet(DatePicker arg0, int year, int month, int day) {
        /* store the chosen date and show it in the field */
        this.owner.calendar.set(year, month, day);
        DateFormat dateFormat = this.owner.dateFormat;
        EditText editText = this.owner.dateField;
        // Formats calendar.getTime() after set(), so the field matches the date the next click
        // presets; set(year, month, day) leaves the time-of-day fields as they were.
        editText.setText(dateFormat.format(this.owner.calendar.getTime()));
    }

}
