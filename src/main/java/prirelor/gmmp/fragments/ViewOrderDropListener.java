/*
 * Applies a drag-and-drop in the view order list by removing the item at position i from the
 * fragment's adapter and inserting it at position i2.
 */
package prirelor.gmmp.fragments;

import com.mobeta.android.dslv.DragSortListView;

import prirelor.gmmp.adapters.ViewOrderAdapter;
import prirelor.gmmp.adapters.ViewOrderItem;

class ViewOrderDropListener implements DragSortListView.DropListener {
    final ViewOrderFragment fragment;

    ViewOrderDropListener(ViewOrderFragment fragment2) {
        this.fragment = fragment2;
    }

    @Override
    public void drop(int i, int i2) {
        ViewOrderAdapter viewOrderAdapter = (ViewOrderAdapter) this.fragment.getListAdapter();
        ViewOrderItem viewOrderItem = (ViewOrderItem) viewOrderAdapter.getItem(i);
        // Because the item is removed first, i2 indexes the list without it; moving item 0 to
        // position 2 of [A, B, C] gives [B, C, A].
        viewOrderAdapter.remove(viewOrderItem);
        viewOrderAdapter.insert(viewOrderItem, i2);
    }
}
