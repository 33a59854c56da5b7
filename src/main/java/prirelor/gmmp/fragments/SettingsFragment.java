/*
 * Shows the top-level settings list built from preference headers. The list gets horizontal
 * padding from dimension resources, and each tapped header is routed according to its kind.
 */
package prirelor.gmmp.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import prirelor.gmmp.adapters.PreferenceHeaderAdapter;
import prirelor.gmmp.adapters.PreferenceHeader;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.DeviceUtils;

public class SettingsFragment extends ListFragment
{
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        PreferenceHeaderAdapter adapter =
            new PreferenceHeaderAdapter(getActivity(), PreferenceHeaderAdapter.buildHeaders(getActivity()));

        setListAdapter(adapter);

        // Only left and right padding change; top and bottom keep the list's own values, and the
        // scroll bar is drawn over the padded edge.
        Resources resources = getResources();

        int leftPadding = resources.getDimensionPixelSize(R.dimen.preference_padding_left);
        int rightPadding = resources.getDimensionPixelSize(R.dimen.preference_padding_right);

        ListView list = getListView();

        list.setPadding(leftPadding, list.getPaddingTop(), rightPadding,
                list.getPaddingBottom());
        list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set on every resume, so the title comes back after returning from another screen.
        getActivity().setTitle(R.string.settings);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        ListAdapter listAdapter = getListAdapter();
        PreferenceHeader item = (PreferenceHeader) listAdapter.getItem(position);

        // Checked in order: a separator does nothing, a header with an intent starts it, the rate
        // header opens the store page for this app, and any other header is posted on the event
        // bus for a subscriber to show.
        if (item.separator)
        {
            return;
        }
        else if (item.intent != null)
        {
            getActivity().startActivity(item.intent);
        }
        else if (item.headerId == PreferenceHeaderAdapter.RateHeaderId)
        {
            DeviceUtils.openMarketPage(getActivity(), "prirelor.gmmp.classic");
        }
        else
        {
            de.greenrobot.event.EventBus.getDefault().post(item);
        }
    }
}
