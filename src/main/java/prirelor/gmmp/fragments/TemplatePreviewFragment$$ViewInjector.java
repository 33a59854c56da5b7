/*
 * Binds TemplatePreviewFragment's two spinner fields from a view source and attaches its
 * callbacks. Item selection on the style spinner and clicks on the preview button are routed
 * through listener objects that hold the fragment. reset only nulls the two fields and removes no
 * listener.
 */
package prirelor.gmmp.fragments;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.classic.R;

/**
 * A class calling findViewById() and casting the result to the types of members specified in
 * TemplatePreviewFragment.
 */
public class TemplatePreviewFragment$$ViewInjector implements Injector<TemplatePreviewFragment> {
  @Override public void inject(Finder finder, TemplatePreviewFragment target, Object source) {
    View view;
    // The description names both the field and the method this view serves; findRequiredView uses
    // it in the error it raises when the id is absent.
    view = finder.findRequiredView(source, R.id.template_style_spinner,
      "field 'm_StyleSpinner' and method 'onItemSelected'");
    target.m_StyleSpinner = finder.castView(view, R.id.template_style_spinner, "field 'm_StyleSpinner'");
    ((AdapterView) view).setOnItemSelectedListener(new TemplatePreviewItemSelectedListener(this, target));
    target.m_NameSpinner = finder.castView(finder.findRequiredView(source, R.id.template_name_spinner, "field 'm_NameSpinner'"), R.id.template_name_spinner, "field 'm_NameSpinner'");
    // The preview button is not kept in a field; only its click listener is set.
    view = finder.findRequiredView(source, R.id.template_preview_button, "method 'onClickPreviewButton'");
    view.setOnClickListener(new TemplatePreviewClickListener(this, target));
  }

  @Override public void reset(TemplatePreviewFragment target) {
    target.m_StyleSpinner = null;
    target.m_NameSpinner = null;
  }
}
