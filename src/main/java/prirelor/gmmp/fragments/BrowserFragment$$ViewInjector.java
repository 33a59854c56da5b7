/*
 * Looks up the current-location text view by its id in the source view and stores it in the
 * fragment's field; reset nulls that field so the fragment stops holding the view.
 */
package prirelor.gmmp.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.classic.R;

public class BrowserFragment$$ViewInjector<T extends BrowserFragment> implements Injector<T> {
  @Override
  public void inject(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.browser_current_location_text, "field 'm_CurrentLocationTextView'");
    target.m_CurrentLocationTextView = finder.castView(view, R.id.browser_current_location_text, "field 'm_CurrentLocationTextView'");
  }

  @Override
  public void reset(T target) {
    target.m_CurrentLocationTextView = null;
  }
}
