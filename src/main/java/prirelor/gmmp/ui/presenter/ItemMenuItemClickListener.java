/*
 * Forwards a popup menu choice to the browser presenter with the row position captured when the
 * menu opened. The presenter's result is returned as the handled flag.
 */
package prirelor.gmmp.ui.presenter;

import android.view.MenuItem;
import android.widget.PopupMenu;

class ItemMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final ItemMenuClickListener listener;
    final int position;

    ItemMenuItemClickListener(ItemMenuClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return this.listener.presenter.onContextMenuItemSelected(item, this.position);
    }
}
