/*
 * Passes a finished drag-and-drop move in the queue list to QueueFragment.setSelection with the
 * source and target positions.
 */
package prirelor.gmmp.fragments;

import com.mobeta.android.dslv.DragSortListView;

class QueueDragMoveListener implements DragSortListView.DropListener {

    private final QueueFragment fragment;

    QueueDragMoveListener(QueueFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Both positions are passed to setSelection unchanged.
     */
    public void drop(int fromPosition, int toPosition) {
        fragment.setSelection(fromPosition, toPosition);
    }
}
