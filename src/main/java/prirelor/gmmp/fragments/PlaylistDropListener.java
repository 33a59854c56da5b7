/*
 * Handles a drop in the drag-sort list by moving the dragged track inside the PlaylistFileAdapter.
 * It logs both positions, and edits nothing when the positions match or there is no adapter.
 */
package prirelor.gmmp.fragments;

import com.mobeta.android.dslv.DragSortListView;

import prirelor.gmmp.adapters.PlaylistFileAdapter;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.util.Logger;

class PlaylistDropListener implements DragSortListView.DropListener {
    final PlaylistsFragment fragment;

    PlaylistDropListener(PlaylistsFragment playlistsFragment) {
        this.fragment = playlistsFragment;
    }

    @Override
    public void drop(int i, int i2) {
        Logger.logDebug("PlaylistsFragment", "from: " + i + " to: " + i2);
        if (i != i2) {
            // The cast assumes the open-playlist adapter is showing, and it throws
            // ClassCastException if another adapter is set.
            PlaylistFileAdapter adapter = (PlaylistFileAdapter) this.fragment.getListAdapter();
            if (adapter != null) {
                TrackItem item = adapter.getItem(i);
                // Removing first shifts the later rows up, so i2 counts as an index in the
                // shortened list. Moving row 2 to 5 removes row 2, then inserts at 5, which was
                // row 6 before.
                adapter.removeTrack(item);
                adapter.insertTrack(item, i2);
            }
        }
    }
}
