/*
 * Binds ImageSelectorActivity's view fields and listeners. Each required view is looked up by id,
 * cast to the field's type and stored on the activity, and the spinner, pager, clear button and
 * search button get listeners that forward to the activity. The activity calls ButterKnife.inject
 * right after setContentView, so the fields are usable in onCreate, and reset clears them when it
 * is destroyed.
 */
package prirelor.gmmp.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.classic.R;

public class ImageSelectorActivity$$ViewInjector implements Injector<ImageSelectorActivity>
{

	@Override
	@SuppressWarnings("unchecked")
	public void inject(final Finder finder, final ImageSelectorActivity target, Object source)  {
		View view;
		// The spinner view is both stored and given an item-selected listener, so every selection
		// change reaches onImageSelected, including the setSelection calls the activity makes
		// itself.
		view = finder.findRequiredView(source, R.id.image_selector_spinner, "field 'm_Spinner' and method 'onImageSelected'");
		target.m_Spinner = finder.castView(view, R.id.image_selector_spinner, "field 'm_Spinner'");
		((AdapterView) view).setOnItemSelectedListener(new ImageSelectedListener(this, target));
		target.m_SearchLayout = finder.castView(finder.findRequiredView(source, R.id.image_selector_search_layout, "field 'm_SearchLayout'"), R.id.image_selector_search_layout, "field 'm_SearchLayout'");
		view = finder.findRequiredView(source, R.id.image_selector, "field 'm_ImageSelectorPager' and method 'onImageSelectorPageSelected'");
		target.m_ImageSelectorPager = finder.castView(view, R.id.image_selector, "field 'm_ImageSelectorPager'");
		((ViewPager)view).setOnPageChangeListener(new ImagePageChangeListener(this, target));
		target.m_SearchEditText = finder.castView(finder.findRequiredView(source, R.id.search_edit_text, "field 'm_SearchEditText'"), R.id.search_edit_text, "field 'm_SearchEditText'");
		target.m_PoweredByText = finder.castView(finder.findRequiredView(source, R.id.image_selector_powered_by_text, "field 'm_PoweredByText'"), R.id.image_selector_powered_by_text, "field 'm_PoweredByText'");
		target.m_Hyperlink = finder.castView(finder.findRequiredView(source, R.id.image_selector_hyperlink, "field 'm_Hyperlink'"), R.id.image_selector_hyperlink, "field 'm_Hyperlink'");
		view = finder.findRequiredView(source, R.id.search_clear_button, "method 'onClickClear'");
		view.setOnClickListener(new ImageClearClickListener(this, target));
		view = finder.findRequiredView(source, R.id.search_search_button, "method 'onClickSearch'");
		view.setOnClickListener(new ImageSearchClickListener(this, target));
	}

	@Override
	public void reset(ImageSelectorActivity target)
	{
		// Nulling every field drops the activity's references to its views after onDestroy;
		// setSourceInfo checks its two fields for null because of this.
		target.m_Spinner = null;
		target.m_SearchLayout = null;
		target.m_ImageSelectorPager = null;
		target.m_SearchEditText = null;
		target.m_PoweredByText = null;
		target.m_Hyperlink = null;
	}
}
