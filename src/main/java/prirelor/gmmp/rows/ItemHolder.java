package prirelor.gmmp.rows;

import android.view.View;

/**
 * Kept in an item view's tag so the binders look up its views by id only once.
 */
public class ItemHolder {
    public View overflowButton;
    public int id;
    // array of view arrays (which contain the row views defined by resIds)
    // [rowViewByRowType][viewsByResId]
    public View[][] rowViews = new View[2][];
}
