/*
 * Action-mode callback for the queue list that fills the bar from action_menu_queue and hands each
 * chosen action, with the selected positions, to the queue presenter.
 */
package prirelor.gmmp.fragments;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.input.ActionModeCallback;

class QueueActionModeCallback extends ActionModeCallback {

    private final QueueFragment fragment;

    QueueActionModeCallback(QueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemAction(ActionMode mode, MenuItem item, int[] selected) {
        // Whether the action counts as handled is decided by the presenter alone.
        return fragment.presenter.onContextMenuItem(item, selected);
    }

    @Override
    public void populateMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.action_menu_queue, menu);
    }

}
