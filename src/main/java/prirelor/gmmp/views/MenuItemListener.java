/*
 * Forwards a popup menu selection to the fragment held by the owning MenuClickListener.
 */
package prirelor.gmmp.views;

import android.view.MenuItem;
import android.widget.PopupMenu;

class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
  final MenuClickListener listener;

  MenuItemListener(MenuClickListener mcl) {
    this.listener = mcl;
  }

  public boolean onMenuItemClick(MenuItem item) {
    // The fragment's result is returned; true marks the item as handled.
    return listener.fragment.onOptionsItemSelected(item);
  }
}
