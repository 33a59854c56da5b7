/*
 * Adds cursor replacement to the platform SectionIndexer contract, so implementations also answer
 * getSections, getPositionForSection and getSectionForPosition.
 */
package prirelor.gmmp.adapters.a;

import android.database.Cursor;
import android.widget.SectionIndexer;

/**
 * Fast-scroll sections built from one column of a library cursor; changeCursor rebuilds them for
 * a new cursor.
 */
public interface CursorIndexer extends SectionIndexer {
    void changeCursor(Cursor cursor);
}
