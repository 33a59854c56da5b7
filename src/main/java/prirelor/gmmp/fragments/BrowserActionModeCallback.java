/*
 * Runs the multi-select action mode for the file browser. Its menu comes from a fixed resource,
 * and chosen actions go to the fragment's presenter with the selected positions.
 */
package prirelor.gmmp.fragments;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.input.ActionModeCallback;

class BrowserActionModeCallback extends ActionModeCallback {
    final BrowserFragment fragment;

    BrowserActionModeCallback(BrowserFragment browserFragment) {
        this.fragment = browserFragment;
    }

    @Override
    public boolean onItemAction(ActionMode mode, MenuItem item, int[] selectedPositions) {
        // The boolean from the presenter is returned unchanged, so the presenter decides whether
        // the item counted as handled.
        return this.fragment.presenter.onContextItemSelected(item, selectedPositions);
    }

    @Override
    public void populateMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.action_menu_browser, menu);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode actionMode, int position, long itemId, boolean checked) {
        // Position 0 is kept out of a new selection: while nothing is checked, a toggle at
        // position 0 never reaches the base class. Once another item is checked, position 0 is
        // passed through like any other row.
        if (this.checkedItems.toIntArray().length != 0 || position != 0) {
            super.onItemCheckedStateChanged(actionMode, position, itemId, checked);
        }
    }
}
