/*
 * Contract for the stats and detail queries: build SQL around one id and return the resulting
 * cursor.
 */
package prirelor.gmmp.data.library;

import android.content.Context;
import android.database.Cursor;

public interface CursorQuery {
    Cursor query(Context context, long id);
}
