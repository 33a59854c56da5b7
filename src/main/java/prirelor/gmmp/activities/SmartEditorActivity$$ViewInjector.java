/*
 * Binds six views from the smart playlist editor layout to the editor activity's package-private
 * fields and clears them again. The untyped inject and reset entry points cast the target to the
 * activity and hand off to the typed overloads. Views are found inside the given source by id, and
 * each view is cast to its field's type.
 */
package prirelor.gmmp.activities;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;

public class SmartEditorActivity$$ViewInjector implements ButterKnife.Injector {

    /**
     * Casts the target and delegates, so callers holding only an Object reach the typed binding
     * below.
     */
    @Override
    public void inject(ButterKnife.Finder finder, Object target, Object source) {
        inject(finder, (SmartEditorActivity) target, source);
    }

    @Override
    public void reset(Object target) {
        reset((SmartEditorActivity) target);
    }

    /**
     * Each lookup is done as a required view, and the quoted string names the field being bound;
     * the ids must exist in the layout that source holds.
     */
    public void inject(ButterKnife.Finder finder, SmartEditorActivity target, Object source) {
        target.m_MainLayout = (LinearLayout) finder.castView(finder.findRequiredView(source, R.id.smart_main_layout, "field 'm_MainLayout'"), R.id.smart_main_layout, "field 'm_MainLayout'");
        target.m_MatchSpinner = (Spinner) finder.castView(finder.findRequiredView(source, R.id.smart_match_spinner, "field 'm_MatchSpinner'"), R.id.smart_match_spinner, "field 'm_MatchSpinner'");
        target.m_OrderSpinner = (Spinner) finder.castView(finder.findRequiredView(source, R.id.smart_order_by_spinner, "field 'm_OrderSpinner'"), R.id.smart_order_by_spinner, "field 'm_OrderSpinner'");
        target.m_AscDescSpinner = (Spinner) finder.castView(finder.findRequiredView(source, R.id.smart_asc_desc_spinner, "field 'm_AscDescSpinner'"), R.id.smart_asc_desc_spinner, "field 'm_AscDescSpinner'");
        target.m_NameTextView = (EditText) finder.castView(finder.findRequiredView(source, R.id.smart_name_text, "field 'm_NameTextView'"), R.id.smart_name_text, "field 'm_NameTextView'");
        target.m_LimitEditText = (EditText) finder.castView(finder.findRequiredView(source, R.id.smart_limit_edittext, "field 'm_LimitEditText'"), R.id.smart_limit_edittext, "field 'm_LimitEditText'");
    }

    /**
     * Nulls every bound field, so views of a destroyed layout are not kept alive through the
     * activity.
     */
    public void reset(SmartEditorActivity target) {
        target.m_MainLayout = null;
        target.m_MatchSpinner = null;
        target.m_OrderSpinner = null;
        target.m_AscDescSpinner = null;
        target.m_NameTextView = null;
        target.m_LimitEditText = null;
    }
}
