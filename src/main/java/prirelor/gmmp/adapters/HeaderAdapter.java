/*
 * Shows a list of header title strings; each row has a title and an overflow button wired to one
 * shared click listener. Every bind tags the button with its row position, so the listener can
 * tell which header was pressed.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.ThemeHelper;

import java.util.ArrayList;

public class HeaderAdapter extends ArrayAdapter {
    private View.OnClickListener clickListener;

    public HeaderAdapter(Context context, ArrayList headers, View.OnClickListener clickListener) {
        super(context, 0, headers);
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HeaderAdapter$ViewHolder holder;
        String headerTitle = (String) getItem(position);

        // Only a fresh row gets a new holder; a recycled row's tag is cast back to its holder. The
        // position tag is then rewritten on every bind, because recycled rows change position.
        if (view == null) {
            view = ThemeHelper.inflate(parent.getContext(), R.layout.listitem_header, parent, false);
            holder = new HeaderAdapter$ViewHolder(view, clickListener);
        } else {
            holder = (HeaderAdapter$ViewHolder) view.getTag();
        }

        // bind data to views
        holder.OverflowButton.setTag(position);
        // The item is cast to String, so the list passed in must hold only strings.
        holder.HeaderTitle.setText(headerTitle);

        return view;
    }
}
