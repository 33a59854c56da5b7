package prirelor.gmmp.fragments;

import prirelor.gmmp.core.MusicService;

import com.mobeta.android.dslv.u;

class QueueDragRemoveListener implements u {

    private final QueueFragment fragment;

    QueueDragRemoveListener(QueueFragment fragment) {
        this.fragment = fragment;
    }

    public void a(int position) {
        MusicService svc = fragment.musicServiceHolder.getMusicService();
        // Without a service or adapter, the removal is dropped.
        if(svc != null && fragment.adapter != null) {
            // The playing item is never removed; the service queue and the adapter are both
            // updated with the same position.
            if(position != fragment.adapter.getPlayingPosition()) {
                svc.removeFromQueue(position);
                fragment.adapter.remove(fragment.adapter.getItem(position));
            }
        }
    }
}
