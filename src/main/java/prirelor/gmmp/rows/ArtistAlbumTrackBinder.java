/*
 * Reads every column as a long and shows the values as counts labelled artists, albums, then
 * tracks for the first, second and each later column, e.g. "<artists>: 3". A missing TextView ends
 * binding for the remaining columns.
 */
package prirelor.gmmp.rows;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import prirelor.gmmp.classic.R;

public final class ArtistAlbumTrackBinder extends DefaultViewBinder {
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

        for (int i = 0; i < rowViews.length; i++) {
            if (longRow[i] != null) {
                TextView textView = (TextView) rowViews[i];

                if (textView == null) {
                    return;
                }

                textView.setText(
                        (i == 0) ? String.format("%s: %s", context.getString(R.string.list_artists), longRow[i]) :
                                (i == 1) ? String.format("%s: %s", context.getString(R.string.list_albums), longRow[i]) :
                                        String.format("%s: %s", context.getString(R.string.list_tracks), longRow[i]));
            }
        }
    }
}
