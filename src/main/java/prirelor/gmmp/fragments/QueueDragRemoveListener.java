/*
 * Removes a queue row that was dragged out of the list from both the music service and the
 * adapter, unless it is the playing row.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.core.MusicService;

import com.mobeta.android.dslv.DragSortListView;

class QueueDragRemoveListener implements DragSortListView.RemoveListener {

    private final QueueFragment fragment;

    QueueDragRemoveListener(QueueFragment fragment) {
        this.fragment = fragment;
    }

    public void remove(int position) {
        MusicService svc = fragment.musicServiceHolder.getService();
        // Nothing happens while the service is unbound or the adapter is missing, and the playing
        // position is never removed.
        if(svc != null && fragment.adapter != null) {
            if(position != fragment.adapter.getPlayingPosition()) {
                // The service drops the track first, then the adapter row at the same position, so
                // both keep the same order.
                svc.removeTrack(position);
                fragment.adapter.remove(fragment.adapter.getItem(position));
            }
        }
    }
}
