/*
 * Gives the drag-sort list its auto-scroll speed while an item is dragged near an edge. The speed
 * rises with fltX, and past 0.8 it jumps to a value scaled by the adapter's item count.
 */
package prirelor.gmmp.fragments;

import android.widget.ListAdapter;

import com.mobeta.android.dslv.DragSortListView;

class PlaylistDragScrollListener implements DragSortListView.DragScrollProfile {
    final PlaylistsFragment fragment;

    PlaylistDragScrollListener(PlaylistsFragment playlistsFragment) {
        this.fragment = playlistsFragment;
    }

    @Override
    public float getSpeed(float fltX, long duration) {
        // For fltX 0.5 the speed is 0.5 × 10 = 5. For fltX 0.9 with 200 items it is 200 / 0.001 =
        // 200000, and with no adapter it is 1.
        if (fltX > 0.8f) {
            ListAdapter adapter = this.fragment.getListAdapter();
            if (adapter != null) {
                return ((float) adapter.getCount()) / 0.001f;
            }
            return 1.0f;
        }
        return fltX * 10.0f;
    }
}
