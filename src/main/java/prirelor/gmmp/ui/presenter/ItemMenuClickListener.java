/*
 * Opens a popup menu for a browser row whose position is stored as an Integer view tag, and routes
 * the chosen item back to the presenter with that position.
 */
package prirelor.gmmp.ui.presenter;

import android.view.View;
import android.widget.PopupMenu;

class ItemMenuClickListener implements View.OnClickListener {
    final BrowserPresenter presenter;

    ItemMenuClickListener(BrowserPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        // Clicks during multi-choice mode, or on views without a tag, are ignored.
        if (!this.presenter.fragment.isMultiChoiceActive() && view.getTag() != null) {
            int position = ((Integer) view.getTag()).intValue();
            PopupMenu menu = new PopupMenu(this.presenter.getActivity(), view);
            this.presenter.onCreateContextMenu(menu, position);
            menu.setOnMenuItemClickListener(new ItemMenuItemClickListener(this, position));
            menu.show();
        }
    }
}
