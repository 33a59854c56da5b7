/*
 * Reads the columns as longs and binds a two-view row: the first value as a labelled track count,
 * the second as a duration formatted by StringUtil.formatTime. A null first view ends binding
 * before the duration is written.
 */
package prirelor.gmmp.rows;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.StringUtil;

public final class TrackDurationBinder extends DefaultViewBinder {
    @Override
    public Object[] readRow(Cursor cursor, int[] columnIds) {
        Long[] row = new Long[columnIds.length];

        for (int i = 0; i < columnIds.length; i++) {
            row[i] = cursor.getLong(columnIds[i]);
        }

        return row;
    }

    @Override
    public void bindRow(Context context, View[] rowViews, Object[] row) {
        Long[] longRow = (Long[]) row;

        if (longRow[0] != null) {
            TextView textView = (TextView) rowViews[0];

            if (textView == null) {
                return;
            }

            textView.setText(String.format("%s: %s", context.getString(R.string.list_tracks), longRow[0].toString()));
        }

        if (longRow[1] != null) {
            TextView textView = (TextView) rowViews[1];

            // The long is narrowed to int before it is formatted.
            textView.setText(StringUtil.formatTime(longRow[1].intValue()));
        }
    }
}
