/*
 * Extends the BrowserFragment injector so that SplitBrowserFragment also gets its overflow button
 * bound. inject runs the base binding first and then looks up the required overflow button. reset
 * clears the base fields first and then the button.
 */
package prirelor.gmmp.fragments.split;

import android.view.View;

import butterknife.ButterKnife.Finder;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.fragments.BrowserFragment$$ViewInjector;

public class SplitBrowserFragment$$ViewInjector<T extends prirelor.gmmp.fragments.split.SplitBrowserFragment>
    extends BrowserFragment$$ViewInjector<T> {
  @Override public void inject(Finder finder, T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.split_overflow_button, "field 'm_OverflowButton'");
    target.m_OverflowButton = finder.castView(view, R.id.split_overflow_button, "field 'm_OverflowButton'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.m_OverflowButton = null;
  }
}
