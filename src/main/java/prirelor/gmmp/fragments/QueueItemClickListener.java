/*
 * Opens a popup context menu for a tapped queue row, unless multi-choice mode is active, and
 * routes the menu choice through ContextMenuItemListener.
 */
package prirelor.gmmp.fragments;

import android.view.View;
import android.widget.PopupMenu;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.events.ModeEvent;

class QueueItemClickListener implements View.OnClickListener {

    /**
     * Package-visible so that ContextMenuItemListener can reach the fragment and its presenter.
     */
    final QueueFragment fragment;

    QueueItemClickListener(QueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.isChoiceModeActive()) {
            // The row's tag must hold an Integer; a missing tag fails on unboxing.
            int itemId = (Integer) v.getTag();
            PopupMenu popup = new PopupMenu(fragment.getActivity(), v);
            popup.inflate(R.menu.contextmenu_queue);

            int currentMode = ModeEvent.currentMode();
            // Play-next is hidden for the id equal to ModeEvent.currentMode() and for the one
            // after it, so with 3 it is hidden on items 3 and 4.
            if (itemId == currentMode || itemId == ++currentMode)
                popup.getMenu().findItem(R.id.contextmenu_play_next).setVisible(false);

            popup.setOnMenuItemClickListener(new ContextMenuItemListener(this, itemId));
            popup.show();
        }
    }

}
