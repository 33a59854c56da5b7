/*
 * Keeps LibraryFragment in step with the pager. Each selected position highlights that tab, and
 * the activity's options menu is invalidated so that it is rebuilt for the page now shown.
 */
package prirelor.gmmp.fragments;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

/**
 * Follows the library pager: the selected page's tab is highlighted and the options menu, which
 * comes from the page shown, is rebuilt.
 */
class LibraryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final LibraryFragment libraryFragment;

    LibraryPageChangeListener(LibraryFragment libraryFragment) {
        this.libraryFragment = libraryFragment;
    }

    @Override
    public void onPageSelected(int position) {
        libraryFragment.highlightTab(position);

        // getActivity is null once the fragment is detached, so only the menu rebuild is skipped
        // then; the tab is still highlighted.
        FragmentActivity activity = libraryFragment.getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }
}
