/*
 * Debounced click handler for the search clear button: DebouncingOnClickListener ignores a click
 * arriving right after another, and each accepted click calls the fragment's onClickClear.
 */
package prirelor.gmmp.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SearchClearClickListener extends DebouncingOnClickListener
{
    final prirelor.gmmp.fragments.SearchFragment$$ViewInjector viewInjector;

    final SearchFragment searchFragment;

    SearchClearClickListener(SearchFragment$$ViewInjector searchFragment$$ViewInjector,
                             SearchFragment searchFragment)
    {
        this.viewInjector = searchFragment$$ViewInjector;
        this.searchFragment = searchFragment;
    }

    @Override
    public void doClick(View view)
    {
        searchFragment.onClickClear();
    }
}
