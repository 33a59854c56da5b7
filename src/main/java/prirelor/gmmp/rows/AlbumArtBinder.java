/*
 * Reads an album row as strings plus a numeric album id and binds it to text views and an album
 * art image. readRow stores every column but the last as a string and index 4 as a long. bindRow
 * expects that layout: text for the leading views, then album, art, artist and id passed to
 * ViewUtil.loadAlbumArt in an AlbumArtRequest. findRowViews caches the views per row type in an
 * ItemHolder kept as the item view's tag, so a recycled item view skips the lookups.
 */
package prirelor.gmmp.rows;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.art.AlbumArtRequest;
import prirelor.gmmp.util.ViewUtil;

public class AlbumArtBinder implements ViewBinder {
    @Override
    public Object[] readRow(Cursor cursor, int[] columnIds) {
        Object[] row = new Object[columnIds.length];

        // With five column ids, i runs from 0 to 3 here, and index 4 is then read as a long.
        for (int i = 0; i < columnIds.length - 1; i++) {
            row[i] = cursor.getString(columnIds[i]);
        }

        row[4] = cursor.getLong(columnIds[4]);

        return row;
    }

    @Override
    public void bindRow(Context context, View[] rowViews, Object[] row) {
        // With five row views only views 0 to 2 are treated as TextViews; a missing one returns
        // early and skips the art load as well.
        for (int i = 0; i < rowViews.length - 2; i++) {
            TextView textView = (TextView) rowViews[i];

            if (textView == null) {
                return;
            }

            textView.setText((String) row[i]);
        }

        String album = (String) row[0];
        String albumArt = (String) row[1];
        String artist = (String) row[3];
        Long albumId = (Long) row[4];

        ImageView albumArtView = (ImageView) rowViews[3];

        // ViewUtil.loadAlbumArt reads the stored art from the request's first string and
        // LocalArtFetcher the artist from its path.
        AlbumArtRequest aar = new AlbumArtRequest(context, albumArt, albumArtView, album, artist, albumId);

        ViewUtil.loadAlbumArt(aar);
    }

    @Override
    public void showPlaceholders(View[] rowViews) {
        // Uses the same bound as bindRow, so only the views that bindRow fills with text get
        // placeholders.
        for (int i = 0; i < rowViews.length - 2; i++) {
            TextView textView = (TextView) rowViews[i];

            textView.setText("-");
        }
    }

    @Override
    public View[] findRowViews(View itemView, int rowType, int[] resIds, View.OnClickListener listener) {
        // The holder is created once per item view and then reused from its tag.
        ItemHolder itemHolder = (ItemHolder) itemView.getTag();

        if (itemHolder == null) {
            itemHolder = new ItemHolder();

            itemHolder.overflowButton = itemView.findViewById(R.id.listitem_overflow_button);

            if (listener != null && itemHolder.overflowButton != null) {
                itemHolder.overflowButton.setOnClickListener(listener);
            }

            itemView.setTag(itemHolder);
        }

        // Views are looked up only the first time a row type is seen on this item view; ItemHolder
        // has two slots, so rowType must be 0 or 1.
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
