/*
 * Reads typed values from a cursor row into a CursorRow keyed by column name, driven by an array
 * of ColumnDefinition entries. bindColumns must run before readRow because it fills the index
 * array that readRow walks; CursorProcessor calls it in its constructor.
 */
package prirelor.gmmp.data.library.cursor;

import android.database.Cursor;

public class CursorMapper {
    private int[] columnIndices;
    private ColumnDefinition[] columns;

    public CursorMapper(ColumnDefinition[] columns) {
        this.columns = columns;
    }

    public void bindColumns(Cursor cursor) {
        // Indices are looked up by name once per cursor; a column the cursor lacks is recorded as
        // -1, the value getColumnIndex returns for a missing name.
        columnIndices = new int[columns.length];

        for (int i = 0; i < columns.length; i++) {
            columnIndices[i] = cursor.getColumnIndex(columns[i].getName());
        }
    }

    public CursorRow readRow(Cursor cursor) {
        CursorRow row = new CursorRow();

        // Definitions and indices are paired by position, so the columns array must not change
        // between bindColumns and readRow.
        for (int i = 0; i < columnIndices.length; i++) {
            ColumnDefinition cd = columns[i];
            int columnIndex = columnIndices[i];

            // Column types: 0 blob, 1 short, 2 int, 3 long, 4 float, 5 double, 6 string
            switch (cd.getType()) {
                case 0:
                    row.put(cd.getName(), cursor.getBlob(columnIndex));
                    break;
                case 1:
                    row.put(cd.getName(), cursor.getShort(columnIndex));
                    break;
                case 2:
                    row.put(cd.getName(), cursor.getInt(columnIndex));
                    break;
                case 3:
                    // Type 3 stores a boxed Long; for example, an "_id" column holding 12 is
                    // stored as 12L under "_id".
                    row.put(cd.getName(), cursor.getLong(columnIndex));
                    break;
                case 4:
                    row.put(cd.getName(), cursor.getFloat(columnIndex));
                    break;
                case 5:
                    row.put(cd.getName(), cursor.getDouble(columnIndex));
                    break;
                case 6:
                    row.put(cd.getName(), cursor.getString(columnIndex));
                    break;
                // Type codes outside 0 to 6 are skipped and leave the key absent, so
                // CursorRow.getOrDefault returns its default for that column.
                default:
                    break;
            }
        }

        return row;
    }
}
