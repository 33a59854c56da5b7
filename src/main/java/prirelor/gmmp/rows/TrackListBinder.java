/*
 * Reads a track row as a long duration in column 0, a track number in column 2 and strings in the
 * other columns. Each value is bound to the TextView at the same index, with column 0 formatted by
 * StringUtil.formatTime.
 */
package prirelor.gmmp.rows;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import prirelor.gmmp.util.StringUtil;

public final class TrackListBinder extends DefaultViewBinder {
    @Override
    public Object[] readRow(Cursor cursor, int[] columnIds) {
        Object[] row = new Object[columnIds.length];

        row[0] = cursor.getLong(columnIds[0]);

        for (int i = 1; i < columnIds.length; i++) {
            row[i] = cursor.getString(columnIds[i]);

            // A stored track number of 0 is replaced by the cursor position plus one, so an
            // unnumbered track at position 4 shows 5.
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

        for (int i = 1; i < rowViews.length; i++) {
            if (row[i] != null) {
                TextView textView = (TextView) rowViews[i];

                if (textView == null) {
                    return;
                }

                textView.setText(row[i].toString());
            }
        }
    }
}
