/*
 * Binds SplitArtistsFragment's overflow button and menu bar text from the inflated view tree, and
 * clears them again. inject looks up each id with findRequiredView, which fails with the quoted
 * field description if the view is missing. It then casts the view to the field's type.
 */
package prirelor.gmmp.fragments.split;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import prirelor.gmmp.classic.R;

public class SplitArtistsFragment$$ViewInjector
    implements ButterKnife.Injector<prirelor.gmmp.fragments.split.SplitArtistsFragment> {
  @Override public void inject(Finder finder, prirelor.gmmp.fragments.split.SplitArtistsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.split_overflow_button, "field 'm_OverflowButton'");
    target.m_OverflowButton = finder.castView(view, R.id.split_overflow_button, "field 'm_OverflowButton'");
    view = finder.findRequiredView(source, R.id.split_menu_bar_text, "field 'm_MenuBarText'");
    target.m_MenuBarText = finder.castView(view, R.id.split_menu_bar_text, "field 'm_MenuBarText'");
  }

  /**
   * Reached through ButterKnife.reset. It nulls both fields so the fragment holds no references to
   * views that have been torn down.
   */
  @Override public void reset(prirelor.gmmp.fragments.split.SplitArtistsFragment target) {
    target.m_OverflowButton = null;
    target.m_MenuBarText = null;
  }
}
