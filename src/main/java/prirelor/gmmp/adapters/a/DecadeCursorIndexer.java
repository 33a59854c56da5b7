/*
 * Builds a section index over a cursor by grouping rows on an integer column rounded down to a
 * multiple of ten and passed through StringUtil.formatTime. buildIndex reads the cursor once,
 * counts rows per formatted key in first-seen order, then restores the cursor's position. The
 * counts become ascending start positions with matching names, and large sections get one entry
 * per ten rows. The lookup methods map between entries and rows through those positions, and
 * changeCursor rebuilds them.
 */
package prirelor.gmmp.adapters.a;

import android.database.Cursor;

import prirelor.gmmp.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class DecadeCursorIndexer implements CursorIndexer {

	/*
	 * Section names in ascending order
	 */
	private ArrayList sectionNames;
	
	/*
	 * Cursor postions for each section 
	 */
	private Integer[] positions;
	
	private int columnIndex;
	
	public DecadeCursorIndexer( Cursor cursor, int columnIndex )
	{
		this.columnIndex = columnIndex;
		buildIndex( cursor );
	}
	
	private void buildIndex( Cursor cursor )
	{	
		if (cursor == null)
			return;
		
		sectionNames = new ArrayList();
		
		Map indexMap = new TreeMap(); // map of section names and their count
		ArrayList positionList = new ArrayList(); // indexed cursor positions
		ArrayList sectionList = new ArrayList(); // section names in order
		
		// store the original cursor position
		int originalPosition = cursor.getPosition();
		
		if (cursor.moveToFirst())
		{
			do
			{
				
				// Integer division truncates to the decade, so 1987/10*10 gives 1980, and the
				// formatted string is the section key.
				String value = StringUtil.formatTime( cursor.getInt( columnIndex )/10 * 10 );
				
				Integer sectionObj = (Integer) indexMap.get( value );
				
				// First-seen order decides entry order, while the TreeMap only counts rows.
				if ( sectionObj == null )
					sectionList.add( value );
				
				// increment section count
				int sectionCount = ( sectionObj != null ) ? sectionObj + 1 : 1;
				indexMap.put( value, sectionCount );

			} while( cursor.moveToNext() );
		}

		// reset cursor position
		cursor.moveToPosition( originalPosition );
		
		int totalCount = cursor.getCount();
		// A section with more rows than a quarter of all rows (at least 1) gets an entry every ten
		// rows. For example, 8 rows give a limit of 2, so a 5-row section starting at row 3 still
		// gets only one entry, at 3.
		int averageSections = Math.max(totalCount/4, 1);
				
		// index cursor positions
		int cumulative = 0;
		for( Object obj : sectionList )
		{
			String section = (String) obj;
			int sectionCount = (Integer) indexMap.get( section );
			
			if ( sectionCount <= averageSections )
			{
				positionList.add( cumulative );
				sectionNames.add( section );
			}
			else
			{
				// split section up
				for ( int i = 0; i < sectionCount; i+= 10 )
				{
					positionList.add( cumulative+i );
					sectionNames.add( section );
				}
			}
			cumulative += sectionCount;
		}
		
		positions = new Integer[ positionList.size() ];
		positions = (Integer[]) positionList.toArray( positions );
	}
	
	@Override
	public int getPositionForSection(int sectionIndex) 
	{
		// An index past the end clamps to the last entry, or to 0 when there are no entries.
		if ( sectionIndex < positions.length )
		{
			return positions[ sectionIndex ];
		}
		else 
		{
			return (positions.length > 0) ? positions[positions.length-1] : 0;
		}
	}

	@Override
	public int getSectionForPosition(int position)
	{
		// A miss from the search, -(insertion point)-1, becomes the index of the entry that starts
		// before position.
		int index = Arrays.binarySearch( positions, position );
		if ( index < 0 )
			index = ( index + 2 ) * -1;
		return index;
	}

	@Override
	public Object[] getSections() 
	{
		return sectionNames.toArray();
	}

	@Override
	public void changeCursor(Cursor cursor)
	{
		buildIndex( cursor );
	}

}
