/*
 * Click handler that reads the date held in a shared Calendar and opens
 * com.caldelix.holoaccent.a.d preset to it, passing a new DateSetListener that keeps a reference
 * to this object. That listener later reads this object's calendar, field and format.
 */
package prirelor.gmmp.activities;

import android.view.View;
import android.widget.EditText;

import java.text.DateFormat;
import java.util.Calendar;

class DateButtonListener implements View.OnClickListener {

    final SmartEditorActivity editor;

    /**
     * Shared with DateSetListener, which writes the picked date back into it, so the next click
     * starts from the last choice.
     */
    final Calendar calendar;
    final EditText dateField;
    final DateFormat dateFormat;

    DateButtonListener(SmartEditorActivity editor, Calendar calendar, EditText dateField, DateFormat dateFormat) {
        this.editor = editor;
        this.calendar = calendar;
        this.dateField = dateField;
        this.dateFormat = dateFormat;
    }

    @Override
    public void onClick(View v) {
        /* Read the current date from the calendar */
        int mYear = this.calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (0 for January), the same convention Calendar.set uses in
        // DateSetListener.
        int mMonth = this.calendar.get(Calendar.MONTH);
        int mDay = this.calendar.get(Calendar.DAY_OF_MONTH);

        /* Show the date picker dialog */
        new com.caldelix.holoaccent.a.d(editor, new DateSetListener(this), mYear, mMonth, mDay).show();
    }

}
