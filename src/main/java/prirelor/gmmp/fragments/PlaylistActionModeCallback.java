/*
 * Runs multi-select action mode for PlaylistsFragment, choosing the menu by the fragment's
 * viewMode. Chosen actions go to the presenter along with that mode and the selected positions.
 */
package prirelor.gmmp.fragments;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.input.ActionModeCallback;

class PlaylistActionModeCallback extends ActionModeCallback {
    final PlaylistsFragment fragment;

    PlaylistActionModeCallback(PlaylistsFragment playlistsFragment) {
        this.fragment = playlistsFragment;
    }

    @Override
    public boolean onItemAction(ActionMode mode, MenuItem item, int[] selectedPositions) {
        // The mode is read when the action fires, so the presenter sees the view that is showing
        // at that moment.
        return this.fragment.presenter.handleSelectionMenu(item, this.fragment.viewMode, selectedPositions);
    }

    @Override
    public void populateMenu(MenuInflater inflater, Menu menu) {
        // Mode 0 is the list of playlists, and every other value gets the editor menu for an open
        // playlist.
        if (this.fragment.viewMode == 0) {
            inflater.inflate(R.menu.action_menu_playlist_files, menu);
        } else {
            inflater.inflate(R.menu.action_menu_playlist_file_editor, menu);
        }
    }
}
