/*
 * Opens a popup menu for a row's overflow button and picks the menu resource by viewMode. Each
 * popup gets its own PlaylistMenuItemClickListener holding that row's position.
 */
package prirelor.gmmp.fragments;

import android.view.View;
import android.widget.PopupMenu;

import prirelor.gmmp.classic.R;

class PlaylistOverflowClickListener implements View.OnClickListener {
    final PlaylistsFragment fragment;

    PlaylistOverflowClickListener(PlaylistsFragment playlistsFragment) {
        this.fragment = playlistsFragment;
    }

    @Override
    public void onClick(View v) {
        // While multi-select action mode is running, overflow clicks are ignored so the two menus
        // never open at once.
        if (!this.fragment.isActionModeActive()) {
            // The view's tag must hold the row position as an Integer; a missing tag throws when
            // it is unboxed.
            int position = (Integer) v.getTag();
            PopupMenu popupMenu = new PopupMenu(this.fragment.getActivity(), v);

            if (this.fragment.viewMode == 0) {
                popupMenu.inflate(R.menu.contextmenu_playlist_files);
            } else {
                popupMenu.inflate(R.menu.contextmenu_playlist_file_editor);
            }

            popupMenu.setOnMenuItemClickListener(new PlaylistMenuItemClickListener(this, position));
            popupMenu.show();
        }
    }
}
