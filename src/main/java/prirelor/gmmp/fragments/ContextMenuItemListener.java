/*
 * Forwards a click in a queue item's popup menu to the queue fragment's presenter, together with
 * the item id captured when the popup was built.
 */
package prirelor.gmmp.fragments;

import android.view.MenuItem;
import android.widget.PopupMenu;

class ContextMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    private final QueueItemClickListener owner;
    private final int itemId;

    ContextMenuItemListener(QueueItemClickListener owner, int itemId) {
        this.owner = owner;
        this.itemId = itemId;
    }

    public boolean onMenuItemClick(MenuItem item) {
        // The result is the presenter's answer, which tells the popup whether the click was
        // handled.
        return owner.fragment.presenter.onQueueItemMenu(item, itemId);
    }
}
