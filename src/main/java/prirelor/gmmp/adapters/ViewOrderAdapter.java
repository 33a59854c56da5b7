/*
 * Shows ViewOrderItem rows in a list, each as one themed layout whose name TextView is set from
 * item.a.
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

import java.util.ArrayList;

public class ViewOrderAdapter extends ArrayAdapter {

	public ViewOrderAdapter( Context context, ArrayList items )
	{
		super( context, R.layout.listitem_vieworder, items );
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		ViewOrderItem item = (ViewOrderItem) getItem( position );

		if (convertView == null)
			convertView = ThemeHelper.inflate( parent.getContext(), R.layout.listitem_vieworder, 
					parent, false);

		// If themed inflation yields null, an empty LinearLayout is returned so the list still
		// receives a view.
		if (convertView == null)
			return new LinearLayout( getContext() );

		// The lookup repeats on every bind because no holder is cached in the view's tag.
		TextView textView = (TextView) ButterKnife.findById( convertView, R.id.view_order_item_name );
		textView.setText( item.a );

		return convertView;
	}

	@Override
	public int getViewTypeCount()
	{
		// A single view type lets every row be recycled for any other row.
		return 1;
	}

	@Override
	public int getItemViewType( int position )
	{
		return 0;
	}
}
