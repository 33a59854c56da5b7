/*
 * Lets the user reorder the library views by dragging and saves the order as a comma-separated
 * list of view ids. onCreate picks the dark or light theme's view arrays, builds one item per id
 * and has loadViewOrder arrange the enabled views. onActivityCreated attaches the drop listener
 * and an adapter built over that list. Save writes the order to the theme's own key; both save and
 * cancel finish the activity.
 */
package prirelor.gmmp.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;

import prirelor.gmmp.adapters.ViewOrderAdapter;
import prirelor.gmmp.adapters.ViewOrderItem;
import prirelor.gmmp.activities.ThemedActivity;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ViewOrderFragment extends ListFragment {
    /**
     * Display names, parallel to entryValues; both come from the arrays of the current theme.
     */
    private String[] entries;
    private String[] entryValues;
    private ArrayList items;
    /**
     * Indexed by numeric view id rather than by array position.
     */
    private ViewOrderItem[] viewItems;

    private DragSortListView.DropListener dropListener = new ViewOrderDropListener(this);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The theme decides both the arrays here and the preference keys read and written later,
        // so the two must agree.
        if (ThemeManager.getInstance().isDark()) {
            this.entries = getResources().getStringArray(R.array.pref_ui_material_library_views_entries);
            this.entryValues = getResources().getStringArray(R.array.pref_ui_material_library_views_values);
        } else {
            this.entries = getResources().getStringArray(R.array.pref_ui_quicknav_enabled_views_entries);
            this.entryValues = getResources().getStringArray(R.array.pref_ui_quicknav_enabled_views_values);
        }
        buildViewItems();
        loadViewOrder();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setHasOptionsMenu(true);
        ((ThemedActivity) getActivity()).setTitleText(getString(R.string.view_order));
        ((ThemedActivity) getActivity()).setHomeIndicator(ThemeHelper.getThemeDrawable(getActivity(), R.attr.actionCancelButtonDrawable));
        ((DragSortListView) getListView()).setDropListener(this.dropListener);
        setListAdapter(new ViewOrderAdapter(getActivity(), this.items));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_view_order, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_save: {
                Iterator it = this.items.iterator();
                String str = "";
                while (it.hasNext()) {
                    // E.g. ids 2, 0, 1 build "2,0,1,", and the trailing comma is cut below; with
                    // no items the value stays "".
                    str = str + ((ViewOrderItem) it.next()).b + ",";
                }
                if (this.items.size() > 0) {
                    str = str.substring(0, str.length() - 1);
                }
                if (ThemeManager.getInstance().isDark()) {
                    PreferenceUtil.putString(getActivity(), "ui_material_library_view_order", str);
                } else {
                    PreferenceUtil.putString(getActivity(), "ui_quicknav_view_order2", str);
                }
                getActivity().finish();
                return true;
            }
            case R.id.menu_cancel: {
                getActivity().finish();
                return true;
            }
            default:
                return false;
        }
    }

    protected void buildViewItems() {
        // Names and values pair up by index, so unequal lengths are rejected before anything is
        // built.
        if (this.entries == null || this.entryValues == null || this.entries.length != this.entryValues.length) {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array which are both the same length");
        }
        this.viewItems = new ViewOrderItem[this.entries.length];
        for (int i = 0; i < this.entries.length; i++) {
            int intValue = Integer.valueOf(this.entryValues[i]).intValue();
            // Ids must lie in 0..n-1: a larger id throws ArrayIndexOutOfBoundsException, a
            // non-numeric value throws NumberFormatException, and a duplicate id overwrites an
            // earlier item and leaves another slot null.
            this.viewItems[intValue] = new ViewOrderItem();
            this.viewItems[intValue].a = this.entries[i];
            this.viewItems[intValue].b = this.entryValues[i];
        }
    }

    // Enabled views in their saved order first, then any enabled views missing from that order.
    private void loadViewOrder() {
        String str;
        String str2;
        this.items = new ArrayList();
        if (ThemeManager.getInstance().isDark()) {
            // The dark theme treats views 0 to 3 as enabled; the light theme reads its enabled set
            // from a preference.
            str = "0,1,2,3";
            str2 = PreferenceUtil.getString(getActivity(), "ui_material_library_view_order", "0,1,2,3");
        } else {
            str = PreferenceUtil.getString(getActivity(), "ui_quicknav_enabled_views4", "0,1,2,3,4,5,6,7,9,8");
            // Without a saved order, the enabled list itself serves as the order.
            str2 = PreferenceUtil.getString(getActivity(), "ui_quicknav_view_order2", str);
        }
        HashSet hashSet = new HashSet();
        // Enabled ids go into a set; each saved id still in the set is taken out and added to
        // items, so repeated ids and ids that are not enabled are skipped.
        String[] splitList = splitList(str);
        if (splitList != null) {
            for (String parseInt : splitList) {
                hashSet.add(Integer.valueOf(Integer.parseInt(parseInt)));
            }
            String[] splitList2 = splitList(str2);
            if (splitList2 != null) {
                for (String parseInt2 : splitList2) {
                    int parseInt3 = Integer.parseInt(parseInt2);
                    if (hashSet.contains(Integer.valueOf(parseInt3))) {
                        hashSet.remove(Integer.valueOf(parseInt3));
                        this.items.add(this.viewItems[parseInt3]);
                    }
                }
            }
            if (hashSet.size() > 0) {
                // Enabled ids missing from the saved order follow in the set's iteration order:
                // enabled "0,1,2,3" with saved "2,0" yields 2, 0, then 1 and 3.
                for (Integer intValue : (Integer[]) hashSet.toArray(new Integer[hashSet.size()])) {
                    this.items.add(this.viewItems[intValue.intValue()]);
                }
                return;
            }
            return;
        }
        // Reached when splitList returns null for the enabled list; items is left empty.
        Logger.e("ViewOrder", "Cannot read enabled views");
    }

    /**
     * Comma split used for both the enabled list and the order list; a null result is treated by
     * the caller as unreadable.
     */
    public static String[] splitList(CharSequence charSequence) {
        return StringUtil.splitString(charSequence, ",");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with no parent; the layout's list must be a DragSortListView, because
        // onActivityCreated casts getListView() to it.
        return ThemeHelper.inflate(getActivity(), R.layout.activity_vieworder, null, false);
    }
}
