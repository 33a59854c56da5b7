/*
 * Pairs a Cursor with a name and the CursorQuery that owns it; all three are set once in the
 * constructor and read through getters.
 */
package prirelor.gmmp.data.cursor;

import android.database.Cursor;

import prirelor.gmmp.data.library.CursorQuery;

public class CursorHolder
{

    private Cursor cursor;

    private String name;

    private CursorQuery owner;

    public CursorHolder(String name, Cursor cursor, CursorQuery owner)
    {
        this.cursor = cursor;
        this.name = name;
        this.owner = owner;
    }

    public Cursor getCursor()
    {
        return this.cursor;
    }

    public String getName()
    {
        return this.name;
    }

    public CursorQuery getOwner()
    {
        return this.owner;
    }
}
