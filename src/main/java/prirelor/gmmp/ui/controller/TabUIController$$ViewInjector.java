/*
 * Binds TabUIController's three @InjectView fields. inject asks the Finder for each id in source,
 * which fails with the quoted field name if the view is missing, then casts the view into the
 * field. reset nulls the same fields. ButterKnife.inject and ButterKnife.reset in
 * TabUIController's onCreate and onDestroy drive these two calls.
 */
package prirelor.gmmp.ui.controller;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.classic.R;

public class TabUIController$$ViewInjector implements Injector<TabUIController> {
  @Override public void inject(Finder finder, final TabUIController target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_layout, "field 'm_MasterLayout'");
    target.m_MasterLayout = finder.castView(view, R.id.main_layout, "field 'm_MasterLayout'");
    view = finder.findRequiredView(source, R.id.main_background_image, "field 'm_BackgroundImage'");
    target.m_BackgroundImage = finder.castView(view, R.id.main_background_image, "field 'm_BackgroundImage'");
    view = finder.findRequiredView(source, R.id.main_background_image_crossfade, "field 'm_BackgroundImageCrossfade'");
    target.m_BackgroundImageCrossfade = finder.castView(view, R.id.main_background_image_crossfade, "field 'm_BackgroundImageCrossfade'");
  }

  @Override public void reset(TabUIController target) {
    target.m_MasterLayout = null;
    target.m_BackgroundImage = null;
    target.m_BackgroundImageCrossfade = null;
  }
}
