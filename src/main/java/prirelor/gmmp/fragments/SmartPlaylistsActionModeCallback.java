/*
 * Multi-select callback for the smart playlist fragment. Chosen menu items go to the presenter
 * along with the fragment's current level and the selected positions. At level 1 the list is split
 * into sections, and only rows in the "Content" section are tracked, by their position inside that
 * section rather than in the whole list; rows of any other section are ignored. At any other level
 * the base class tracks the check state.
 */
package prirelor.gmmp.fragments;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import prirelor.gmmp.input.ActionModeCallback;
import prirelor.gmmp.adapters.SeparatedListAdapter;
import prirelor.gmmp.classic.R;

class SmartPlaylistsActionModeCallback extends ActionModeCallback
{
    final SmartPlaylistsFragment smartFragment;

    SmartPlaylistsActionModeCallback(SmartPlaylistsFragment smartFragment)
    {
        this.smartFragment = smartFragment;
    }

    @Override
    public boolean onItemAction(ActionMode mode, MenuItem menuItem, int[] list)
    {
        return smartFragment.presenter.handleMultiSelectAction(smartFragment.level, menuItem, list);
    }

    @Override
    public void populateMenu(MenuInflater menuInflater, Menu menu)
    {
        menuInflater.inflate(R.menu.action_menu_smart, menu);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked)
    {
        if (smartFragment.level == 1)
        {
            SeparatedListAdapter listAdapter = (SeparatedListAdapter) smartFragment.getListAdapter();
            String sectionName = listAdapter.getSectionName(position);

            if (sectionName.equals("Content"))
            {
                int sectionPosition = listAdapter.getSectionPosition(position);

                if (checked)
                {
                    checkedItems.add(sectionPosition);
                }
                else
                {
                    checkedItems.remove(sectionPosition);
                }
            }
        }
        else
        {
            super.onItemCheckedStateChanged(actionMode, position, id, checked);
        }
    }
}
