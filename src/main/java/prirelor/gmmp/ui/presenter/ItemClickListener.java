/*
 * Opens the per-row popup menu in the smart playlist list. The menu group is the fragment's
 * current level and the position comes from the view's tag. Inflating the menu is left to the
 * presenter, and a ContextMenuItemListener sends the chosen item back to it.
 */
package prirelor.gmmp.ui.presenter;

import android.view.View;
import android.widget.PopupMenu;

class ItemClickListener implements View.OnClickListener {
    final SmartPresenter presenter;

    ItemClickListener(SmartPresenter smartPresenter) {
        presenter = smartPresenter;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while an action mode is active, so a popup menu can't open over a
        // multi-selection.
        if(presenter.fragment.isActionModeActive()) {
            return;
        }

        // The row's adapter must have stored an Integer position as the view tag.
        int position = (Integer)v.getTag();

        PopupMenu popupMenu = new PopupMenu(presenter.getActivity(), v);

        int group = presenter.fragment.getLevel();

        presenter.inflateContextMenu(group, popupMenu, position);

        popupMenu.setOnMenuItemClickListener(new ContextMenuItemListener(this, group, position));

        popupMenu.show();
    }
}
