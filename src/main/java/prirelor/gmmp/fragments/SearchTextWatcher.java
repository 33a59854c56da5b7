/*
 * Hands each edit of the search field to SearchFragment.search. The other two TextWatcher
 * callbacks do nothing.
 */
package prirelor.gmmp.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Live search: every change of the search text runs a live search with the new text.
 */
class SearchTextWatcher implements TextWatcher
{
    final SearchFragment searchFragment;

    SearchTextWatcher(SearchFragment searchFragment)
    {
        this.searchFragment = searchFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // This runs after the Editable already holds the new text, so the whole query is searched,
        // for example "abc" once c is typed, with true as the second argument.
        searchFragment.search(s.toString(), true);
    }
}
