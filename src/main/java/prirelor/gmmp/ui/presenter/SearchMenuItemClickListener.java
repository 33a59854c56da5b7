/*
 * Forwards a popup choice to SearchPresenter.onContextItemSelected through the owning click
 * listener, with the row position captured when the menu opened, and returns whether it was
 * handled.
 */
package prirelor.gmmp.ui.presenter;

import android.view.MenuItem;
import android.widget.PopupMenu;

class SearchMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final SearchItemClickListener owner;

    final int position;

    SearchMenuItemClickListener(SearchItemClickListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return this.owner.owner.onContextItemSelected(item.getItemId(), this.position);
    }
}
