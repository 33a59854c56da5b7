package prirelor.gmmp.fragments;

import com.mobeta.android.dslv.o;

class QueueDragMoveListener implements o {

    private final QueueFragment fragment;

    QueueDragMoveListener(QueueFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Both positions are passed to moveItem unchanged.
     */
    public void a_(int fromPosition, int toPosition) {
        fragment.moveItem(fromPosition, toPosition);
    }
}
