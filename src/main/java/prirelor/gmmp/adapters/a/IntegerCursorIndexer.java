/*
 * Builds a section index over a cursor by grouping rows on the raw value of an integer column.
 * buildIndex reads the cursor once, counts rows per value in first-seen order, then restores the
 * cursor's position. The counts become ascending start positions with a value for each entry, and
 * a large section gets one entry per ten rows. getPositionForSection and getSectionForPosition map
 * between entries and rows through those positions, and changeCursor rebuilds them.
 */
package prirelor.gmmp.adapters.a;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class IntegerCursorIndexer implements CursorIndexer {

	/**
	 * Section values in order of first appearance
	 */
	private ArrayList	sectionValues;

	/**
	 * Cursor positions for each section
	 */
	private Integer[]	positions;

	/**
	 * Total number of sections
	 */
	private int	positionCount;

	private int	columnIndex;

	public IntegerCursorIndexer(Cursor cursor, int columnIndex)
	{
		this.columnIndex = columnIndex;
		buildIndex( cursor );
	}

	private void buildIndex(Cursor cursor)
	{
		if ( cursor == null )
			return;

		sectionValues = new ArrayList();

		Map indexMap = new TreeMap(); // map of section values and their count
		ArrayList positionList = new ArrayList(); // indexed cursor positions
		ArrayList sectionList = new ArrayList(); // section values in order

		int originalPosition = cursor.getPosition();

		if (cursor.moveToFirst())
		{
			do
			{
				int section = cursor.getInt( columnIndex );

				Integer sectionObj = (Integer) indexMap.get( section );

				// Entries follow the order values are first met, while the TreeMap only holds
				// counts.
				if ( sectionObj == null )
					sectionList.add( section );

				// increment section count
				int sectionCount = ( sectionObj != null ) ? sectionObj + 1 : 1;
				indexMap.put( section, sectionCount );

			} while ( cursor.moveToNext() );
		}

		cursor.moveToPosition( originalPosition );

		int totalCount = cursor.getCount();
		// A section with more rows than a quarter of all rows (at least 1) is split. For example,
		// 40 rows give a limit of 10, so a 25-row section starting at row 5 yields entries at 5,
		// 15 and 25.
		int averageSections = Math.max( totalCount / 4, 1 );

		// index cursor positions
		int cumulative = 0;

		for ( Object sectionObj : sectionList )
		{
			int section = (Integer) sectionObj;
			int sectionCount = (Integer) indexMap.get( section );

			if ( sectionCount <= averageSections )
			{
				positionList.add( cumulative );
				sectionValues.add( section );
			}
			else
			{
				// split section up
				for ( int i = 0; i < sectionCount; i += 10 )
				{
					positionList.add( cumulative + i );
					sectionValues.add( section );
				}
			}

			cumulative += sectionCount;
		}

		positions = new Integer[ positionList.size() ];
		positions = (Integer[]) positionList.toArray( positions );
		positionCount = positions.length;
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// A negative index or an empty index gives row 0, and an index past the end clamps to the
		// last entry.
		if ( sectionIndex >= 0 && positionCount > 0 )
		{
			if ( sectionIndex < positionCount )
				return positions[ sectionIndex ];
			else
				return positions[ positionCount - 1 ];
		}
		else
		{
			return 0;
		}
	}

	@Override
	public int getSectionForPosition(int position)
	{
		// With positions [0,5,15,25], position 20 misses with -4, and (index+2)*-1 gives 2, the
		// entry starting at 15.
		int index = Arrays.binarySearch( positions, position );
		
		if (index < 0)
			index = (index + 2) * -1;
		
		return index;
	}

	@Override
	public Object[] getSections()
	{
		// Values come back as Integer objects, one per entry, so a split section repeats its
		// value.
		return sectionValues.toArray();
	}

	@Override
	public void changeCursor(Cursor cursor)
	{
		buildIndex( cursor );
	}
}
