/*
 * Contract for turning a cursor row into values and showing them in cached item views: readRow
 * extracts the values, findRowViews looks up the views, and bindRow or showPlaceholders fills
 * them.
 */
package prirelor.gmmp.rows;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

public interface ViewBinder {
    Object[] readRow(Cursor cursor, int[] columnIds);

    void bindRow(Context context, View[] rowViews, Object[] row);

    void showPlaceholders(View[] rowViews);

    View[] findRowViews(View itemView, int rowType, int[] resIds, View.OnClickListener listener);

    void onRecycle();
}
