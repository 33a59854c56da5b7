/*
 * Holds CursorHolder values in a plain HashMap and manages their cursors as one group. loadAll
 * forces each cursor to load, and close closes them all and sets a flag that isClosed reports. All
 * values must be CursorHolder, or both loops throw ClassCastException.
 */
package prirelor.gmmp.data;

import prirelor.gmmp.data.cursor.CursorHolder;

import java.util.Collection;
import java.util.HashMap;

public class CursorCache extends HashMap {
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    //////////////////////////////////////////////////////////////////////////////////////////////

    private boolean closed = false;

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////////////////////////

    public void close() {
        // The flag is set before the cursors are closed. Entries stay in the map, and put is not
        // blocked afterwards.
        closed = true;
        for (CursorHolder entry : (Collection<CursorHolder>) this.values()) {
            entry.getCursor().close();
        }
    }

    public boolean isClosed() {
        return closed;
    }

    // Touches every cursor so its rows get loaded
    public void loadAll() {
        for (CursorHolder entry : (Collection<CursorHolder>) this.values()) {
            entry.getCursor().getCount();
        }
    }
}
