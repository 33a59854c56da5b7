/*
 * Builds a section index over a cursor by grouping rows on the uppercased first letter of a text
 * column. buildIndex reads the cursor once and counts rows per letter in order of first
 * appearance. It then turns those counts into ascending start positions with matching names,
 * giving one entry per ten rows to letters with many rows, and restores the cursor's position.
 * getPositionForSection and getSectionForPosition map between entries and rows through the
 * positions array, and changeCursor rebuilds both arrays.
 */
package prirelor.gmmp.adapters.a;

import android.database.Cursor;

import prirelor.gmmp.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class AlphabetCursorIndexer implements CursorIndexer {

	/*
	 * Section names in ascending order
	 */
	private ArrayList sectionNames;

	/*
	 * Cursor postions for each section
	 */
	private Integer[] positions;

	/*
	 * Total number of sections
	 */
	private int positionCount;

	/**
	 * The column read as a string for each row.
	 */
	private int columnIndex;

	/*
	 * Ignore articles i.e. Threw "The Smiths" under S instead of T
	 */
	private boolean ignoreArticles;

	public AlphabetCursorIndexer(Cursor cursor, int columnIndex)
	{
		this(cursor, columnIndex, false);
	}

	public AlphabetCursorIndexer(Cursor cursor, int columnIndex, boolean ignoreArticles)
	{
		try
		{
			this.ignoreArticles = ignoreArticles;
			this.columnIndex = columnIndex;
			// Any exception while indexing is logged and swallowed, so the constructor does not
			// throw it.
			buildIndex(cursor);
		}
		catch (Exception e)
		{
			Logger.logException("AlphabetaCursorIndexer", e);
		}

	}

	private void buildIndex(Cursor cursor)
	{
		// A null cursor leaves any index already built untouched.
		if (cursor == null)
			return;

		sectionNames = new ArrayList();

		Map indexMap = new TreeMap(); // map of section alphabets and their count
		ArrayList positionList = new ArrayList(); // indexed cursor positions
		ArrayList sectionList = new ArrayList(); // section ordered alphabets

		int originalPosition = cursor.getPosition();

		if (cursor.moveToFirst())
		{
			do
			{
				// Rows with a null value are skipped and add to no section count.
				if (cursor.isNull(columnIndex))
					continue;

				String value = cursor.getString(columnIndex);
				int valueLength = value.length();

				String section;

				if (valueLength != 0)
				{
					// With ignoreArticles set, a value longer than four characters that starts
					// with "the " in any case is indexed by its fifth character, so "the Beatles"
					// goes under B.
					if (ignoreArticles && (valueLength > 4) &&
							(value.toLowerCase(Locale.getDefault()).startsWith("the ")))
						section = value.substring(4, 5).toUpperCase(Locale.getDefault());
					else
						section = value.substring(0, 1).toUpperCase(Locale.getDefault());
				}
				else
					section = "";

				// sectionList keeps first-seen order, which becomes the order of entries, while
				// the TreeMap only holds counts.
				Integer sectionObj = (Integer) indexMap.get(section);

				if (sectionObj == null)
					sectionList.add(section);

				// increment section count
				int sectionCount = (sectionObj != null) ? sectionObj + 1 : 1;
				indexMap.put(section, sectionCount);

			}
			while (cursor.moveToNext());
		}

		// Restores the caller's cursor position, which the scan moved.
		cursor.moveToPosition(originalPosition);

		int totalCount = cursor.getCount();
		// A section with more rows than a quarter of all rows (at least 1) is split. For example,
		// 100 rows give a limit of 25, so a 30-row S section starting at row 40 yields entries at
		// 40, 50 and 60, all named S, while a 20-row section yields one entry.
		int averageSections = Math.max(totalCount / 4, 1);

		// index cursor positions
		int cumulative = 0;
		for (Object obj : sectionList)
		{
			String section = (String) obj;
			int sectionCount = (Integer) indexMap.get(section);

			if (sectionCount <= averageSections)
			{
				positionList.add(cumulative);
				sectionNames.add(section);
			}
			else
			{
				// split section up
				for (int i = 0; i < sectionCount; i += 10)
				{
					positionList.add(cumulative + i);
					sectionNames.add(section);
				}
			}
			cumulative += sectionCount;
		}

		positions = new Integer[positionList.size()];
		positions = (Integer[]) positionList.toArray(positions);
		positionCount = positions.length;
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// A negative index or an empty index gives row 0, and an index past the end clamps to the
		// last entry.
		if (sectionIndex >= 0 && positionCount > 0)
		{
			if (sectionIndex < positionCount)
				return positions[sectionIndex];
			else
				return positions[positionCount - 1];
		}
		else
		{
			return 0;
		}
	}

	@Override
	public int getSectionForPosition(int position)
	{
		// positions is strictly ascending, so binary search applies. A miss returns -(insertion
		// point)-1, and (index+2)*-1 turns that into the entry starting before position: with
		// [0,40,50,60], position 45 gives -3, then 1.
		int index = Arrays.binarySearch(positions, position);
		if (index < 0)
			index = (index + 2) * -1;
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
		buildIndex(cursor);
	}
}
