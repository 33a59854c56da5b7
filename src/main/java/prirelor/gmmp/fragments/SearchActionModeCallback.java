/*
 * Action-mode callback for the search fragment. It inflates the search action menu and hands each
 * chosen item, with the array of selected positions, to the fragment's presenter, whose boolean
 * result says whether the action was handled.
 */
package prirelor.gmmp.fragments;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import prirelor.gmmp.input.ActionModeCallback;
import prirelor.gmmp.classic.R;

class SearchActionModeCallback extends ActionModeCallback
{
    final SearchFragment searchFragment;

    SearchActionModeCallback(SearchFragment searchFragment)
    {
        this.searchFragment = searchFragment;
    }

    @Override
    public boolean onItemAction(ActionMode mode, MenuItem menuItem, int[] list)
    {
        return searchFragment.presenter.onContextMenuItem(menuItem, list);
    }

    @Override
    public void populateMenu(MenuInflater menuInflater, Menu menu)
    {
        menuInflater.inflate(R.menu.action_menu_search, menu);
    }
}
