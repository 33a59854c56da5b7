/*
 * Array adapter that shows each QuicknavItem's name in one TextView row inflated from
 * listitem_rename_view. It has a single view type.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.util.Logger;

import java.util.ArrayList;

public class RenameViewAdapter extends ArrayAdapter {

    public RenameViewAdapter(Context context, ArrayList objects) {
        super(context, R.layout.listitem_rename_view, objects);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View retView = view;

        // Items must be QuicknavItem instances, or the cast throws ClassCastException.
        QuicknavItem item = (QuicknavItem) getItem(position);

        if(retView == null) {
            retView = ThemeHelper.inflate(parent.getContext(), R.layout.listitem_rename_view, parent, false);
        }

        // If inflation gives no view, an empty LinearLayout is returned and an error is logged, so
        // the list still gets a view.
        if((retView == null)) {
            Logger.logError("RenameViewAdptr", "Out of memory!");
            return new LinearLayout(getContext());
        }

        ((TextView) ButterKnife.findById(retView, R.id.rename_view_item_name)).setText(item.name);

        return retView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
