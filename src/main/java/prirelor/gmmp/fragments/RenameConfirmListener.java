/*
 * Confirms a rename in RenameViewFragment by saving the typed name, updating the shown item and
 * redrawing the list.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import prirelor.gmmp.adapters.QuicknavItem;
import prirelor.gmmp.adapters.RenameViewAdapter;
import prirelor.gmmp.util.PreferenceUtil;

class RenameConfirmListener implements DialogInterface.OnClickListener {

    private final RenameViewFragment fragment;
    private final EditText input;
    private final String key;
    private final QuicknavItem item;
    private final ListView list;

    RenameConfirmListener(RenameViewFragment fragment, EditText input, String key, QuicknavItem item, ListView list) {
        this.fragment = fragment;
        this.input = input;
        this.key = key;
        this.item = item;
        this.list = list;
    }

    public void onClick(DialogInterface dialog, int which) {
        String name = input.getText().toString();
        // The key is "ui_quicknav_name_" plus the item id, which buildItems reads back, so the
        // name persists; empty text is saved as is.
        PreferenceUtil.putString(fragment.getActivity(), key, name);
        // The item is changed in place before notifyDataSetChanged, so the redrawn row shows the
        // new name. The list's adapter must be a RenameViewAdapter.
        item.name = name;
        ((RenameViewAdapter) list.getAdapter()).notifyDataSetChanged();
    }

}
