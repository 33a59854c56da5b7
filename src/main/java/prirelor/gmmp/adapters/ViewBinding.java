/*
 * Pairs source columns with target view ids and a ViewBinder for MultiCursorAdapter, using
 * DefaultViewBinder when none is given. The index form serves the main cursor. The name form
 * serves per-row queries whose cursor exists only when RowLoader runs, and RowLoader then resolves
 * the names to indices and clears fromNames.
 */
package prirelor.gmmp.adapters;

import prirelor.gmmp.rows.DefaultViewBinder;
import prirelor.gmmp.rows.ViewBinder;
import prirelor.gmmp.data.library.CursorQuery;

class ViewBinding {
    final MultiCursorAdapter adapter;
    CursorQuery cursorProvider;

    ViewBinder binder;
    int[] fromColumns;
    String[] fromNames;
    int[] toViewIds;

    public ViewBinding(MultiCursorAdapter adapter, int[] fromColumns, int[] toViewIds, ViewBinder binder, CursorQuery cursorProvider) {
        this.adapter = adapter;
        this.fromColumns = fromColumns;
        this.toViewIds = toViewIds;
        this.cursorProvider = cursorProvider;

        this.fromNames = null;

        if (binder == null)
            this.binder = new DefaultViewBinder();
        else
            this.binder = binder;
    }

    public ViewBinding(MultiCursorAdapter adapter, String[] fromNames, int[] toViewIds, ViewBinder binder, CursorQuery cursorProvider) {
        this.adapter = adapter;
        this.fromNames = fromNames;
        this.toViewIds = toViewIds;
        this.cursorProvider = cursorProvider;

        this.fromColumns = null;

        if (binder == null)
            this.binder = new DefaultViewBinder();
        else
            this.binder = binder;
    }
}
