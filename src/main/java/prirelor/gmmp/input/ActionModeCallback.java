/*
 * Base for list multi-select action modes. It records checked positions as items are toggled and
 * asks the subclass to fill the menu when the mode opens. When a menu item is picked, it hands the
 * checked positions to the subclass and then closes the mode.
 */
package prirelor.gmmp.input;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;

import prirelor.gmmp.data.OrderedIdSet;

abstract public class ActionModeCallback implements AbsListView.MultiChoiceModeListener {

    // Positions of the currently checked list items.
    protected OrderedIdSet checkedItems = new OrderedIdSet();

    ActionMode actionMode = null;

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;

        populateMenu(mode.getMenuInflater(), menu);

        return true;
    }

    abstract public void populateMenu(MenuInflater menuInflater, Menu menu);

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells Android the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The positions are read before finish, because finishing the mode runs
        // onDestroyActionMode, which clears the set.
        boolean done = onItemAction(mode, item, checkedItems.toIntArray());

        mode.finish(); // Action picked, so close the CAB

        return done;
    }

    abstract public boolean onItemAction(ActionMode mode, MenuItem item, int[] checkedItems);

    @Override
    public void onDestroyActionMode(ActionMode mode) {

        checkedItems.clear();
        actionMode = null;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        if (checked)
            checkedItems.add(position);
        else
            checkedItems.remove(position);
    }

    public boolean isActive() {
        return actionMode != null;
    }

    public void finish() {
        if (actionMode != null)
            actionMode.finish();
    }
}
