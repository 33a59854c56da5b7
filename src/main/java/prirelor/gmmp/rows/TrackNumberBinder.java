/*
 * Reads a duration long at index 0 and strings after it, with a track number at index 2 that falls
 * back to the one-based cursor position when it is 0. bindRow fills two views: the formatted
 * duration, and a line joining the track number and column 1.
 */
package prirelor.gmmp.rows;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import prirelor.gmmp.util.StringUtil;

public final class TrackNumberBinder extends DefaultViewBinder {
    @Override
    public Object[] readRow(Cursor cursor, int[] columnIds) {
        Object[] row = new Object[columnIds.length];

        row[0] = cursor.getLong(columnIds[0]);

        for (int i = 1; i < columnIds.length; i++) {
            row[i] = cursor.getString(columnIds[i]);

            if (i == 2) {
                Integer trackNum = cursor.getInt(columnIds[i]);
                if (trackNum == 0) {
                    trackNum = cursor.getPosition() + 1;
                }
                row[i] = trackNum.toString();
            } else {
                row[i] = cursor.getString(columnIds[i]);
            }
        }

        return row;
    }

    @Override
    public void bindRow(Context context, View[] rowViews, Object[] row) {
        if (row[0] != null) {
            TextView textView = (TextView) rowViews[0];

            if (textView == null) {
                return;
            }

            textView.setText(StringUtil.formatTime(((Long) row[0]).intValue()));
        }

        if (row[1] != null) {
            TextView textView = (TextView) rowViews[1];

            if (textView == null) {
                return;
            }

            // For example, number "3" and text "Intro" give "3. Intro".
            textView.setText(String.format("%s. %s", row[2].toString(), row[1].toString()));
        }
    }
}
