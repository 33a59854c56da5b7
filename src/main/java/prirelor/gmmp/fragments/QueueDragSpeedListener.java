/*
 * Sets how fast the queue list scrolls while an item is dragged near its edge.
 */
package prirelor.gmmp.fragments;

import com.mobeta.android.dslv.DragSortListView;

class QueueDragSpeedListener implements DragSortListView.DragScrollProfile {

    private final QueueFragment fragment;

    QueueDragSpeedListener(QueueFragment fragment) {
        this.fragment = fragment;
    }

    public float getSpeed(float deltaY, long timeSinceExpansion) {
        // Above 0.8 the speed becomes the item count times 1000, for example 50 rows give 50000.
        // Otherwise it is deltaY times ten, so 0.5 gives 5.
        if(deltaY > 0.8f) {
            return fragment.adapter.getCount() / 0.001f;
        } else {
            return deltaY * 10;
        }
    }
}
