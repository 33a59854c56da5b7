/*
 * Builds the fixed list of settings rows and draws it in a list. buildHeaders fills an ArrayList
 * with PreferenceHeader objects in display order: a scanner row, a settings separator with
 * numbered section rows, then an other separator with help, about and rate rows. Rows that are not
 * separators carry a headerId from 0 to 9, RateHeaderId, or an intent with headerId left at -1.
 * Separators are drawn as styled, disabled TextViews. Other rows inflate a header layout, and the
 * view's tag caches its holder for reuse.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import prirelor.gmmp.activities.HelpActivity;
import prirelor.gmmp.classic.R;

import java.util.ArrayList;

public class PreferenceHeaderAdapter extends ArrayAdapter
{
	private LayoutInflater	inflater;
	/**
	 * Id for the rate row, distinct from the default of -1 and from the ids 0 to 9 given to the
	 * other rows.
	 */
	public static int RateHeaderId = -2;

	public PreferenceHeaderAdapter( Context ctx, ArrayList headers )
	{
		// Resource id 0 is passed because getView is overridden and never calls the superclass's
		// inflation.
		super( ctx, 0, headers );
		inflater = (LayoutInflater) ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	public static ArrayList buildHeaders( Context ctx )
	{
		ArrayList headers = new ArrayList();
		addHeader( ctx, headers, R.string.scanner, 0 );

		// Settings separator
		addSeparator( ctx, headers, R.string.settings );
		addHeader( ctx, headers, R.string.general, 1 );
		addHeader( ctx, headers, R.string.audio, 2 );
		addHeader( ctx, headers, R.string.ui, 3 );
		addHeader( ctx, headers, R.string.library, 4 );
		addHeader( ctx, headers, R.string.nowplaying, 5 );
		addHeader( ctx, headers, R.string.queue, 6 );
		addHeader( ctx, headers, R.string.playlists, 7 );
		addHeader( ctx, headers, R.string.search, 8 );
		
		// Other separator
		addSeparator( ctx, headers, R.string.other );
		// The help row gets an intent instead of an id, so its headerId stays at the default of
		// -1.
		addIntentHeader( ctx, headers, R.string.help, new Intent( ctx, HelpActivity.class ) );
		addHeader( ctx, headers, R.string.about_gmmp, 9 );
		addHeader( ctx, headers, R.string.rate_gmmp, RateHeaderId );

		return headers;
	}

	private static void addHeader( Context ctx, ArrayList headers, int titleId, int headerId )
	{
		PreferenceHeader header = new PreferenceHeader();
		header.title = ctx.getString( titleId );
		header.separator = false;
		header.headerId = headerId;
		headers.add( header );
	}

	private static void addSeparator( Context ctx, ArrayList headers, int titleId )
	{
		PreferenceHeader header = new PreferenceHeader();
		header.title = ctx.getString( titleId );
		header.separator = true;
		// Separators keep headerId -1 and a null intent, so only the separator flag marks them.
		headers.add( header );
	}

	private static void addIntentHeader( Context ctx, ArrayList headers, int titleId,
			Intent intent )
	{
		PreferenceHeader header = new PreferenceHeader();
		header.title = ctx.getString( titleId );
		header.separator = false;
		header.intent = intent;
		headers.add( header );
	}

	/**
	 * Disable separators
	 */
	@Override
	public boolean areAllItemsEnabled()
	{
		// Returning false makes the list ask isEnabled for each position, and isEnabled rejects
		// separator rows.
		return false;
	}

	@Override
	public boolean isEnabled( int position )
	{
		PreferenceHeader header = (PreferenceHeader) getItem( position );
		return !header.separator;
	}

	@Override
	public int getViewTypeCount()
	{
		// Separators are type 0 and normal rows type 1, so the list only hands back a recycled
		// view of the same kind and the holder cast on its tag matches.
		return 2;
	}

	@Override
	public int getItemViewType( int position )
	{
		PreferenceHeader header = (PreferenceHeader) getItem( position );
		return header.separator ? 0 : 1;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		PreferenceHeaderHolder holder;
		PreferenceHeader header = (PreferenceHeader) getItem( position );
		View view;

		if ( convertView == null )
		{
			holder = new PreferenceHeaderHolder();

			if ( header.separator )
			{
				// A separator is a plain TextView styled with the platform list-separator
				// attribute, and that view also serves as the holder's title.
				view = new TextView( getContext(), null,
						android.R.attr.listSeparatorTextViewStyle );
				holder.title = (TextView) view;
			}
			else
			{
				// attachToRoot is false because the list attaches the returned row itself.
				view = inflater.inflate( R.layout.preference_header_item, parent, false );
				holder.icon = (ImageView) view.findViewById( android.R.id.icon );
				holder.title = (TextView) view.findViewById( android.R.id.title );
				holder.summary = (TextView) view.findViewById( android.R.id.summary );
			}

			if ( view != null )
				view.setTag( holder );
		}
		else
		{
			view = convertView;
			holder = (PreferenceHeaderHolder) view.getTag();
		}

		// All view fields must be updated every time, because the view may be recycled
		if ( header.separator )
		{
			holder.title.setText( header.title );
		}
		else
		{
			holder.title.setText( header.title );

			// The summary is hidden on every bind, so no header row shows one.
			holder.summary.setVisibility( View.GONE );
		}

		return view;
	}
}
