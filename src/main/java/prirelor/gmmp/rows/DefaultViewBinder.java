/*
 * Base ViewBinder that treats every column as a string and every row view as a TextView. readRow
 * copies the columns in order, bindRow writes row[i] into view i, and showPlaceholders writes "-"
 * into each view. bindRow and showPlaceholders stop at the first null view. findRowViews caches
 * the views for each row type in an ItemHolder stored as the item view's tag, so later binds on a
 * recycled item view reuse them.
 */
package prirelor.gmmp.rows;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;

public class DefaultViewBinder implements ViewBinder {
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

        // The row must have at least as many entries as there are views, since view i always takes
        // entry i.
        for (int i = 0; i < rowViews.length; i++) {
            TextView textView = (TextView) rowViews[i];

            if (textView == null) {
                return;
            }

            textView.setText(stringRow[i]);
        }
    }

    @Override
    public void showPlaceholders(View[] rowViews) {
        for (View v : rowViews) {
            TextView textView = (TextView) v;

            if (textView == null) {
                return;
            }

            textView.setText("-");
        }
    }

    @Override
    public View[] findRowViews(View itemView, int rowType, int[] resIds, View.OnClickListener listener) {
        ItemHolder itemHolder = (ItemHolder) itemView.getTag();

        if (itemHolder == null) {
            itemHolder = new ItemHolder();

            itemHolder.overflowButton = itemView.findViewById(R.id.listitem_overflow_button);

            // The listener is attached only when the holder is first created, so a different
            // listener passed later for the same item view is ignored.
            if (listener != null && itemHolder.overflowButton != null) {
                itemHolder.overflowButton.setOnClickListener(listener);
            }

            itemView.setTag(itemHolder);
        }

        // rowType indexes the two slots ItemHolder allocates, so only 0 and 1 are valid.
        if (itemHolder.rowViews[rowType] == null) {
            itemHolder.rowViews[rowType] = new View[resIds.length];

            for (int i = 0; i < resIds.length; i++) {
                itemHolder.rowViews[rowType][i] = ButterKnife.findById(itemView, resIds[i]);
            }
        }

        return itemHolder.rowViews[rowType];
    }

    @Override
    public void onRecycle() {

    }
}
