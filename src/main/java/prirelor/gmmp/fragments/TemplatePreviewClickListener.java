/*
 * Debounced click handler for the template preview button: DebouncingOnClickListener drops a click
 * that follows another too closely, and each accepted click calls the fragment's
 * onClickPreviewButton.
 */
package prirelor.gmmp.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TemplatePreviewClickListener extends DebouncingOnClickListener
{
    final TemplatePreviewFragment$$ViewInjector viewInjector;

    final TemplatePreviewFragment fragment;

    TemplatePreviewClickListener(TemplatePreviewFragment$$ViewInjector templatePreviewFragment$$ViewInjector,
                                 TemplatePreviewFragment templatePreviewFragment)
    {
        this.viewInjector = templatePreviewFragment$$ViewInjector;
        this.fragment = templatePreviewFragment;
    }

    @Override
    public void doClick(View view)
    {
        fragment.onClickPreviewButton();
    }
}
