/*
 * Connects the library list's multi-select action mode to MusicLibraryFragment. It inflates the
 * library action menu, sends chosen actions with the checked indices to the presenter, and tracks
 * which content items are checked.
 */
package prirelor.gmmp.fragments;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.input.ActionModeCallback;

class LibraryActionModeCallback extends ActionModeCallback {
    final MusicLibraryFragment fragment;

    LibraryActionModeCallback(MusicLibraryFragment libraryFragment2) {
        this.fragment = libraryFragment2;
    }

    @Override // prirelor.gmmp.input.ActionModeCallback
    public void populateMenu(MenuInflater menuInflater, Menu menu) {
        menuInflater.inflate(R.menu.action_menu_library, menu);
    }

    @Override // prirelor.gmmp.input.ActionModeCallback
    public boolean onItemAction(ActionMode actionMode, MenuItem menuItem, int[] iArr) {
        // The fragment's current click stage is passed along with the menu item and the checked
        // indices.
        return this.fragment.presenter.handleSelectionMenu(this.fragment.clickStage, menuItem, iArr);
    }

    @Override // prirelor.gmmp.input.ActionModeCallback
    public void onItemCheckedStateChanged(ActionMode actionMode, int i, long j, boolean z) {
        // Positions that are not content items are ignored whether they are checked or unchecked.
        if (this.fragment.presenter.isContentItem(i)) {
            // Map the list position to the item index when the presenter knows one
            int index = this.fragment.presenter.getSectionPosition(i);
            // When the presenter returns -1, the raw list position is stored unchanged.
            if (index != -1) {
                i = index;
            }
            if (z) {
                this.checkedItems.add(i);
            } else {
                this.checkedItems.remove(i);
            }
        }
    }
}
