package prirelor.gmmp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import prirelor.gmmp.rows.ItemHolder;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.util.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Joins several adapters into one list in the order they were added, with each section optionally
 * preceded by one header row.
 */
public class SeparatedListAdapter extends BaseAdapter {

	protected Map			sections;
	private boolean			hasHeaders;
	private ArrayAdapter	headerAdapter;

	public SeparatedListAdapter()
	{
		// A LinkedHashMap keeps sections in insertion order. Every position walk below relies on
		// that order.
		this.sections = new LinkedHashMap();
		this.headerAdapter = null;
		this.hasHeaders = false;
	}

	// Need to specify a resource id for the header view
	public SeparatedListAdapter(final Context context, int headerResourceId)
	{
		// Header rows come from this ArrayAdapter, so a header's index must equal its section's
		// index in the map.
		this.sections = new LinkedHashMap();
		this.headerAdapter = new ArrayAdapter( context,
				ThemeHelper.mapResource( headerResourceId ) );
		this.hasHeaders = true;
	}

	public void addSection(final String section, final Adapter adapter)
	{
		if (adapter == null)
		{
			Logger.e("SepListAdapter", "Adapter is null");
			return;
		}

		// Headers are appended in the same order as sections, so getView can use the section
		// number as the header index.
		if (this.headerAdapter != null)
			this.headerAdapter.add(section);

		this.sections.put(section, adapter);
	}

	public int getCount()
	{
		int total = 0;

		// Each adapter is supposed to have its own header
		int adjust = 0;

		// With headers, each section takes one extra row. For example, sections of 3 and 5 items
		// give 10 rows.
		if (this.hasHeaders)
			adjust++;

		for (Object o : this.sections.values())
		{
			final Adapter adapter = (Adapter) o;

			if (adapter != null)
				total += adjust + adapter.getCount();
		}

		return total;
	}

	public Object getItem(int position)
	{
		for (Object o : this.sections.keySet())
		{
			final Adapter adapter = (Adapter) sections.get(o);
			int size = adapter.getCount();

			if ( this.hasHeaders )
			{
				// Check if position falls in this section
				size++;

				// Row 0 of a section is its header, and items follow shifted by one. With sections
				// of 3 and 2 items, position 4 becomes 0 in the second section, which is its
				// header.
				if (position == 0)
					return o;

				if (position < size)
					return adapter.getItem(position - 1);
			}
			else
			{
				// Check if position falls in this section
				if (position < size)
					return adapter.getItem(position);
			}

			// Otherwise jump into the next section
			position -= size;
		}

		return null;
	}

	public long getItemId(int position)
	{
		for (Object o : this.sections.keySet())
		{
			final Adapter adapter = (Adapter) this.sections.get(o);
			int size = adapter.getCount();

			if (this.hasHeaders )
			{
				size++;

				// Check if position falls in this section
				if (position == 0)
					return -1;

				if (position < size)
					return adapter.getItemId(position - 1);

				// Otherwise jump into the next section
				position -= size;
			}
			else
			{
				// Check if position falls in this section
				if (position < size)
					return adapter.getItemId(position);

				// Otherwise jump into the next section
				position -= size;
			}
		}

		// Past the last row, this returns how far beyond the end the position lies.
		return position;
	}

	/**
	 * Stores the combined-list position on the overflow button so a click can be mapped back to
	 * this adapter. Other holder types are left untagged.
	 */
	private void tagViewPosition(Object object, int position)
	{
		if ( object == null )
			return;

		View v = null;

		if ( object instanceof ItemHolder )
		{
			v = ( (ItemHolder) object ).overflowButton;
		}
		else if ( object instanceof HeaderAdapter$ViewHolder )
		{
			v = ( (HeaderAdapter$ViewHolder) object ).OverflowButton;
		}
		else if ( object instanceof PlaylistsAdapter$ViewHolder )
		{
			v = ( (PlaylistsAdapter$ViewHolder) object ).OverflowButton;
		}
		
		if ( v != null )
			v.setTag( position );
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Overflow buttons are tagged with the position in this adapter
		final int originalPosition = position;
		int sectionnum = 0;

		for (Object o : this.sections.keySet())
		{
			final Adapter adapter = (Adapter) this.sections.get(o);
			int size = adapter.getCount();

			if (this.hasHeaders)
			{
				// Check if position falls in this section				
				size++;

				// sectionnum counts sections in map order, matching the header adapter's entries.
				if (position == 0)
					return this.headerAdapter.getView(sectionnum, convertView, parent);
	
				if (position < size)
				{
					View adapterView = adapter.getView(position - 1, convertView, parent);
					// The tag gets the position in this adapter, not the position within the
					// section.
					tagViewPosition( adapterView.getTag(), originalPosition );
					return adapterView;	
				}
			}
			else 
			{
				if ( position < size )
				{
					View adapterView = adapter.getView(position, convertView, parent);
					tagViewPosition( adapterView.getTag(), originalPosition );
					return adapterView;
				}
			}
			
			// Otherwise jump into the next section
			position -= size;
			sectionnum++;
		}
		return null;
	}

	public String getSectionName(int position)
	{
		for (Object o : this.sections.keySet())
		{
			final Adapter adapter = (Adapter) this.sections.get(o);
			int size = adapter.getCount();

			if (this.hasHeaders)
			{
				size++;

				// Check if position falls in this section				
				if (position == 0)
					return "Header";

				if (position < size)
					return (String) o;				
			}
			else
			{
				if ( position < size )
					return (String) o;
			}

			position -= size;

		}
		return "Invalid";
	}

	public boolean areAllItemsEnabled()
	{
		return !this.hasHeaders;
	}

	public boolean isEnabled(int position)
	{
		// Header rows are view type 0 and are therefore disabled.
		return !this.hasHeaders || ( this.getItemViewType( position ) != 0 );
	}

	@Override
	public int getItemViewType(int position)
	{
		// When there are headers, type 0 is reserved for them, and each section's types are offset
		// by the type counts of the sections before it. Sections with 2 and 3 types get 1-2 and
		// 3-5.
		int type = 0;
		final int increment = this.hasHeaders ? 1 : 0;

		for (Object o : this.sections.keySet())
		{
			final Adapter adapter = (Adapter) this.sections.get(o);
			int size = adapter.getCount();

			if (this.hasHeaders)
			{
				// Check if position falls in this section
				size++;

				if (position == 0)
					return 0;

				if (position < size)
					return increment + type + adapter.getItemViewType(position - 1);
			}
			else
			{
				if ( position < size )
				{
					return increment + type + adapter.getItemViewType(position);
				}
			}

			// Otherwise jump into the next section
			position -= size;
			type += adapter.getViewTypeCount();
		}
		// -1 means the position is past the last row.
		return -1;
	}

	public int getViewTypeCount()
	{
		int total = 0;
		final int increment = this.hasHeaders ? 1 : 0;

		for (Object o : this.sections.values())
		{
			final Adapter adapter = (Adapter) o;
			total += adapter.getViewTypeCount();
		}
		// This must cover every value getItemViewType can return, e.g. 1 + 2 + 3 = 6.
		return increment + total;
	}

	/**
	 * Take a position in our version of the adapter and return the position in a
	 * given adapter
	 * 
	 * @return The position in the given adapter, or -1 if our position is the
	 *         header for that adapter
	 */
	public int getSectionPosition( int adapterIndex )
	{
		for ( Object o : sections.keySet() )
		{
			final Adapter adapter = (Adapter) sections.get(o);
			int size = adapter.getCount();

			if ( this.hasHeaders)
			{
				// Check if position falls in this section				
				size++;

				// -1 marks the section's header row.
				if (adapterIndex == 0)
					return -1;
				
				if (adapterIndex < size)
					return adapterIndex - 1;
			}
			else
			{
				if ( adapterIndex < size )
					return adapterIndex;
			}
			
		
			// Otherwise jump into the next section
			adapterIndex -= size;
		}

		// Past the end, the leftover offset is returned.
		return adapterIndex;
	}
	
	public void reset()
	{
		
	}
}
