/*
 * Binds a row of string values as labelled text: column 0 gets the albums label and each later
 * column the tracks label, e.g. "<albums>: 12". A null value leaves its view unchanged. A missing
 * view stops binding for the remaining columns.
 */
package prirelor.gmmp.rows;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import prirelor.gmmp.classic.R;

public final class AlbumTrackBinder extends DefaultViewBinder {
    @Override
    public Object[] readRow(Cursor cursor, int[] columnIds) {
        String[] row = new String[columnIds.length];

        for (int i = 0; i < columnIds.length; i++) {
            row[i] = cursor.getString(columnIds[i]);
        }

        return row;
    }

    @Override
    public void bindRow(Context context, View[] rowViews, Object[] row) {
        String[] stringRow = (String[]) row;

        for (int i = 0; i < rowViews.length; i++) {
            if (stringRow[i] != null) {
                TextView textView = (TextView) rowViews[i];

                if (textView == null) {
                    return;
                }

                textView.setText(
                        (i == 0) ? String.format("%s: %s", context.getString(R.string.list_albums), stringRow[i]) :
                                String.format("%s: %s", context.getString(R.string.list_tracks), stringRow[i]));
            }
        }
    }
}
