/*
 * Forwards item selections from an adapter view to the template preview fragment's onItemSelected,
 * passing the same view, position and row id. A cleared selection is ignored, as onNothingSelected
 * does nothing.
 */
package prirelor.gmmp.fragments;

import android.view.View;
import android.widget.AdapterView;

class TemplatePreviewItemSelectedListener implements AdapterView.OnItemSelectedListener
{
    final TemplatePreviewFragment$$ViewInjector viewInjector;

    final TemplatePreviewFragment fragment;

    TemplatePreviewItemSelectedListener(TemplatePreviewFragment$$ViewInjector templatePreviewFragment$$ViewInjector,
                                        TemplatePreviewFragment templatePreviewFragment)
    {
        this.viewInjector = templatePreviewFragment$$ViewInjector;
        this.fragment = templatePreviewFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        fragment.onItemSelected(adapterView, view, i, l);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }
}
