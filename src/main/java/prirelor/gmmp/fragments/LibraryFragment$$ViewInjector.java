/*
 * Binds the library screen's tab strip and view pager from the inflated layout into
 * LibraryFragment's fields during ButterKnife.inject, and nulls them in reset, which runs from the
 * fragment's onDestroyView. Both views are required, so a layout lacking either id fails at
 * injection.
 */
package prirelor.gmmp.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.astuetz.ReselectTabStrip;

import prirelor.gmmp.classic.R;

public class LibraryFragment$$ViewInjector implements Injector<LibraryFragment> {
    @Override
    public void inject(Finder finder, LibraryFragment target, Object source) {
        target.m_PagerTabStrip = ((ReselectTabStrip)finder.castView((View)finder.findRequiredView(source, R.id.library_pager_tab_strip, "field 'm_PagerTabStrip'"), R.id.library_pager_tab_strip, "field 'm_PagerTabStrip'"));
        target.m_ViewPager = ((ViewPager)finder.castView((View)finder.findRequiredView(source, R.id.library_view_pager, "field 'm_ViewPager'"), R.id.library_view_pager, "field 'm_ViewPager'"));
    }

    @Override
    public void reset(LibraryFragment target) {
        target.m_PagerTabStrip = null;
        target.m_ViewPager = null;
    }
}
