/*
 * Gives the search screen the split layout and an overflow menu button. onCreateView inflates and
 * binds the layout, and onActivityCreated runs after it in the fragment lifecycle to attach a
 * MenuClickListener to the button. onDestroyView removes the listener again.
 */
package prirelor.gmmp.fragments.split;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.fragments.SearchFragment;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.views.MenuClickListener;

public class SplitSearchFragment extends SearchFragment {

  ImageButton m_OverflowButton;

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    m_OverflowButton.setOnClickListener(new MenuClickListener(this));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = ThemeHelper.inflate(getActivity(), R.layout.fragment_search_split, null, false);
    ButterKnife.inject(this, rootView);

    return rootView;
  }

  @Override
  public void onDestroyView() {
    // The listener is cleared before the parent's teardown, so the button no longer holds a
    // reference to this fragment.
    m_OverflowButton.setOnClickListener(null);
    super.onDestroyView();
  }
}
