/*
 * Treats the keyboard's done action as a search request: it hides the keyboard and searches for
 * the edit text's current contents.
 */
package prirelor.gmmp.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener
{
    final SearchFragment searchFragment;

    SearchEditorActionListener(SearchFragment searchFragment)
    {
        this.searchFragment = searchFragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
    {
        boolean handled = false;

        // Only IME_ACTION_DONE is handled, returning true; any other action returns false and is
        // left to the default editor handling.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            // assume search clicked
            searchFragment.hideKeyboard();

            String searchText = searchFragment.m_SearchEditText.getText().toString();

            searchFragment.search(searchText, false);

            handled = true;
        }

        return handled;
    }
}
