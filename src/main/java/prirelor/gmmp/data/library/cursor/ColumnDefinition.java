/*
 * Holds a column name and the numeric type code that CursorMapper uses to pick a cursor getter,
 * from 0 for blob to 6 for string.
 */
package prirelor.gmmp.data.library.cursor;

public class ColumnDefinition {
    private String name;
    private int type;

    public ColumnDefinition(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
