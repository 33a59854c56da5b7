package prirelor.gmmp.ui.presenter;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Forwards a chosen library popup item to handleContextItem. The menu listener passes the click
 * stage as position and the row number as index, and both reach the presenter in that order.
 */
class LibraryItemMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final int index;
    final LibraryItemMenuClickListener listener;
    final int position;

    LibraryItemMenuItemClickListener(LibraryItemMenuClickListener listener, int position, int index) {
        this.listener = listener;
        this.position = position;
        this.index = index;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return this.listener.presenter.handleContextItem(this.position, item, this.index);
    }
}
