/*
 * Lists the enabled quick-navigation views and lets the user rename them. onCreate reads the
 * entries and values arrays, builds an item per view plus a now-playing item in slot 0, then
 * orders the enabled ones from two stored comma lists. onActivityCreated wraps that list in a
 * RenameViewAdapter. Tapping a row opens a themed dialog whose OK button hands off to
 * RenameConfirmListener, which stores the name under the same key buildItems reads.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

import prirelor.gmmp.activities.ThemedActivity;
import prirelor.gmmp.adapters.QuicknavItem;
import prirelor.gmmp.adapters.RenameViewAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemedDialog;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class RenameViewFragment extends ListFragment {
    private String[] entries;

    private String[] values;
    private QuicknavItem[] items;

    /**
     * Enabled items in display order; it is the list the adapter shows, and the now-playing item
     * is always first when the lists can be read.
     */
    private ArrayList enabledViews;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        entries = getResources().getStringArray(R.array.pref_ui_quicknav_enabled_views_entries);
        values = getResources().getStringArray(R.array.pref_ui_quicknav_enabled_views_values);

        // buildItems must run before loadEnabledViews, which indexes into items.
        buildItems();
        loadEnabledViews();
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        ThemedActivity activity = (ThemedActivity) getActivity();
        activity.setTitleText(getString(R.string.rename_views));
        activity.setHomeIndicator((Drawable) null);

        RenameViewAdapter adapter = new RenameViewAdapter(getActivity(), enabledViews);
        getListView().setAdapter(adapter);
    }

    protected void buildItems() {
        if (this.entries == null || this.values == null || this.entries.length != this.values.length) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array which are both the same length");
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // One slot more than the entries, because slot 0 is reserved for now playing.
        items = new QuicknavItem[this.entries.length + 1];

        // slot 0 holds the now playing view, the others are shifted by one
        items[0] = new QuicknavItem();
        items[0].id = "-1";
        items[0].name = sp.getString("ui_quicknav_name_-1", getString(R.string.nowplaying));

        for (int i = 0; i < this.entries.length; i++) {
            // Each value must be an integer from 0 to entries.length - 1. A value of "3" fills
            // items[4]; a value out of range throws, and duplicate values leave a slot null.
            int pos = Integer.valueOf(this.values[i]) + 1;

            items[pos] = new QuicknavItem();
            items[pos].id = this.values[i];
            items[pos].name = this.entries[i];

            // A stored custom name replaces the array's label when present.
            items[pos].name = sp.getString("ui_quicknav_name_" + items[pos].id, items[pos].name);
        }
    }

    private void loadEnabledViews() {
        this.enabledViews = new ArrayList();

        String values = PreferenceUtil.getString(getActivity(), "ui_quicknav_enabled_views4", "0,1,2,3,4,5,6,7,9,8");
        // Without a stored order, the enabled list doubles as the order.
        String ordervalues = PreferenceUtil.getString(getActivity(), "ui_quicknav_view_order2", values);
        HashSet set = new HashSet();
        int item;

        String array[] = splitList(values);
        if (array != null) {
            enabledViews.add(items[0]);

            for (String s : array) {
                item = Integer.parseInt(s);
                // The set collects the enabled ids so that the order pass can take each one once.
                set.add(item);
            }

            array = splitList(ordervalues);

            // Ids follow the stored order, and each is removed from the set on first match, so
            // repeats are added once. For example enabled "0,1,2" with order "2,0" gives now
            // playing, items[3], items[1].
            for (String s : array) {
                item = Integer.parseInt(s);
                if (set.contains(item)) {
                    set.remove(item);
                    enabledViews.add(items[item + 1]);
                }
            }

            // Enabled ids missing from the order list are appended in the order the HashSet
            // returns them; in the example this adds items[2].
            if (set.size() > 0) {
                Integer[] sort = (Integer[]) set.toArray(new Integer[set.size()]);

                for (int i : sort)
                    enabledViews.add(items[i + 1]);
            }
        } else
            Logger.e("RenameView", "Cannot read enabled views");
    }

    public static String[] splitList(CharSequence list) {
        return StringUtil.splitString(list, ",");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A themed inflate with no parent, so the layout is not attached to container.
        return ThemeHelper.inflate(getActivity(), R.layout.activity_rename_view, null, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        showRenameDialog(position);
    }

    private void showRenameDialog(final int position) {
        final ListView listview = getListView();

        // The item comes from the adapter, so the position indexes enabledViews and not items.
        final QuicknavItem item = (QuicknavItem) listview.getAdapter().getItem(position);
        String currentName = item.name;
        final String prefString = "ui_quicknav_name_" + item.id;

        ThemedDialog dialog = new ThemedDialog(getActivity());
        View dialog_view = ThemeHelper.inflate(getActivity(), R.layout.view_edittext, null, false);
        final EditText editText = (EditText) ButterKnife.findById(dialog_view, R.id.dialog_edit_text);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setText(currentName);

        dialog.setTitle(getString(R.string.rename));
        dialog.setView(dialog_view);
        dialog.setCancelable(true);
        // The OK listener gets the same EditText, key, item and list so it can save and refresh
        // without looking them up again; Cancel only closes the dialog.
        dialog.setPositiveButton(R.string.ok, new RenameConfirmListener(this, editText, prefString, item, listview));

        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }
}
