/*
 * Turns a database cursor into CursorRow objects using a CursorMapper, which is bound to the
 * cursor's columns once in the constructor. processOne reads the next row and processAll reads
 * every remaining row. Both log and swallow exceptions, and by default they close the cursor when
 * done.
 */
package prirelor.gmmp.data.library;

import android.database.Cursor;

import prirelor.gmmp.data.library.cursor.CursorMapper;
import prirelor.gmmp.data.library.cursor.CursorRow;
import prirelor.gmmp.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CursorProcessor {
    private Cursor cursor;
    private boolean closeCursor;
    private CursorMapper processor;

    public CursorProcessor(Cursor cursor, CursorMapper processor) {
        // This constructor closes the cursor after the first processOne or processAll call.
        this(cursor, processor, true);
    }

    public CursorProcessor(Cursor cursor, CursorMapper processor, boolean closeCursor) {
        this.cursor = cursor;
        this.closeCursor = closeCursor;
        this.processor = processor;

        // Column indices are resolved here, before any row is read, so the cursor has to be usable
        // at construction.
        processor.bindColumns(cursor);
    }

    public CursorRow processOne() {
        CursorRow row = null;

        if (cursor.isClosed()) {
            return row;
        }

        try {
            if (cursor.moveToNext()) {
                row = processor.readRow(cursor);
            }
        } catch (Exception ex) {
            Logger.error("CursorProcessor", "processOne() exception", ex);
        } finally {
            // With closing enabled, a second processOne call finds the cursor closed and returns
            // null, so only one row can be read this way.
            if (closeCursor) {
                cursor.close();
            }
        }

        return row;
    }

    public List processAll() {
        List rows = new ArrayList();

        if (cursor.isClosed()) {
            return rows;
        }

        try {
            while (cursor.moveToNext()) {
                rows.add(processor.readRow(cursor));
            }
        } catch (Exception ex) {
            Logger.error("CursorProcessor", "processAll() exception", ex);
        } finally {
            if (closeCursor) {
                cursor.close();
            }
        }

        return rows;
    }
}
