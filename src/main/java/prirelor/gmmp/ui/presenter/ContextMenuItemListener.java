/*
 * Routes a click in a row's popup menu back to the smart playlist presenter. The group and row
 * position are captured when the menu is built, and the presenter's handled flag is returned to
 * PopupMenu.
 */
package prirelor.gmmp.ui.presenter;

import android.view.MenuItem;
import android.widget.PopupMenu;

class ContextMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final ItemClickListener listener;
    final int group;
    final int position;

    ContextMenuItemListener(ItemClickListener itemClickListener, int g, int p) {
        listener = itemClickListener;
        group = g;
        position = p;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The captured group is the list level and the captured position is the row that was
        // tapped, not anything from the menu item itself.
        boolean handled = listener.presenter.handleContextItem(group, item, position);
        return handled;
    }
}
