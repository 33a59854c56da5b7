/*
 * Lets library code reach its host's Activity and LibraryAdapter, and set the list selection along
 * with an item count.
 */
package prirelor.gmmp.fragments.callbacks;

import android.app.Activity;

import prirelor.gmmp.adapters.library.LibraryAdapter;

public interface LibraryHost {
    Activity getHostActivity();
    LibraryAdapter getAdapter();
    void setSelection(int selection, int itemsCount);
}
