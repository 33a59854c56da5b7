/*
 * Opens the context popup for a library row or for the album art header, with the menu chosen by
 * the fragment's current click stage. It hands the stage and the position on to the menu item
 * listener.
 */
package prirelor.gmmp.ui.presenter;

import android.view.View;
import android.widget.PopupMenu;

class LibraryItemMenuClickListener implements View.OnClickListener {
    final LibraryPresenter presenter;

    LibraryItemMenuClickListener(LibraryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        // sentinel position used for the album art header
        int num = -748932;
        if (!this.presenter.fragment.isMultiChoiceActive()) {
            if (view != this.presenter.albumArtView) {
                // Rows carry their position as an Integer tag, while the album art view keeps the
                // sentinel.
                num = (Integer) view.getTag();
            }
            int type = this.presenter.fragment.getClickStage();
            PopupMenu menu = new PopupMenu(this.presenter.getActivity(), view);
            this.presenter.inflateContextMenu(type, menu, num);
            menu.setOnMenuItemClickListener(new LibraryItemMenuItemClickListener(this, type, num));
            menu.show();
        }
    }
}
