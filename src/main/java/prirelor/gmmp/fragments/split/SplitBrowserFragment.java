/*
 * BrowserFragment variant that inflates the split browser layout and binds its overflow button
 * through ButterKnife. It attaches a MenuClickListener to the button in onActivityCreated and
 * removes it in onDestroyView.
 */
package prirelor.gmmp.fragments.split;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.fragments.BrowserFragment;
import prirelor.gmmp.views.MenuClickListener;
import prirelor.gmmp.theme.ThemeHelper;

public class SplitBrowserFragment extends BrowserFragment {

    ImageButton m_OverflowButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        m_OverflowButton.setOnClickListener(new MenuClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The framework's inflater and container arguments are not used. Injection here must run
        // before onActivityCreated reads m_OverflowButton.
        rootView = ThemeHelper.inflate(getActivity(), R.layout.fragment_browser_split, null, false);

        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the base teardown, while the button field is still set.
        m_OverflowButton.setOnClickListener(null);

        super.onDestroyView();
    }
}
