/*
 * Handles a choice from one row's overflow popup by passing the item and that row's position to
 * the presenter method that fits the fragment's viewMode.
 */
package prirelor.gmmp.fragments;

import android.view.MenuItem;
import android.widget.PopupMenu;

class PlaylistMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final PlaylistOverflowClickListener parent;
    final int position;

    PlaylistMenuItemClickListener(PlaylistOverflowClickListener parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The mode is read again when the item is clicked, not when the popup opened; mode 0 means
        // the playlist list.
        if (this.parent.fragment.viewMode == 0) {
            return this.parent.fragment.presenter.handleContextItem(item, this.position);
        }
        return this.parent.fragment.presenter.handleItemMenuItem(item, this.position);
    }
}
