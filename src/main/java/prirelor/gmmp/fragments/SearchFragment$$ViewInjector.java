/*
 * Binds a SearchFragment's search field and its two buttons. The edit text is required and is cast
 * to EditText. The search and clear buttons are looked up as optional views, and when present they
 * get debouncing click listeners that call onClickSearch and onClickClear. reset only nulls the
 * edit text; the button listeners stay on their views.
 */
package prirelor.gmmp.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import prirelor.gmmp.classic.R;

public class SearchFragment$$ViewInjector implements Injector<SearchFragment> {
  @Override public void inject(Finder finder, final SearchFragment target, Object source) {
    target.m_SearchEditText = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.search_edit_text, "field 'm_SearchEditText'"), R.id.search_edit_text, "field 'm_SearchEditText'");
    View view;
    // If the layout has no search button, no listener is attached and no error is raised.
    view = (View) finder.findOptionalView(source, R.id.search_search_button, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickSearch();
        }
      });
    }
    view = (View) finder.findOptionalView(source, R.id.search_clear_button, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickClear();
        }
      });
    }
  }

  @Override public void reset(SearchFragment target) {
    target.m_SearchEditText = null;
  }
}
