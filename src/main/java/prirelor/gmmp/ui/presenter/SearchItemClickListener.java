/*
 * Click handler on search result row views. It opens a popup menu for the row, reading the row
 * position from the view's Integer tag, and does nothing while the search list is in choice mode.
 * SearchPresenter.prepareContextMenu fills the menu, and SearchMenuItemClickListener receives its
 * clicks.
 */
package prirelor.gmmp.ui.presenter;

import android.view.View;
import android.widget.PopupMenu;

class SearchItemClickListener implements View.OnClickListener {
    final SearchPresenter owner;

    @Override
    public void onClick(View view) {
        if (!owner.fragment.isChoiceModeActive()) {
            int position = ((Integer) view.getTag());
            PopupMenu popupMenu = new PopupMenu(owner.getActivity(), view);
            this.owner.prepareContextMenu(popupMenu, position);
            popupMenu.setOnMenuItemClickListener(new SearchMenuItemClickListener(this, position));
            popupMenu.show();
        }
    }

    SearchItemClickListener(SearchPresenter owner) {
        this.owner = owner;
    }
}
