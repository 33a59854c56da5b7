/*
 * Gives the now-playing screen the split layout: onCreateView inflates fragment_now_playing_split
 * through ThemeHelper into the inherited rootView and binds it with ButterKnife, and all other
 * behaviour comes from NowPlayingFragment.
 */
package prirelor.gmmp.fragments.split;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.fragments.NowPlayingFragment;
import prirelor.gmmp.theme.ThemeHelper;

public class SplitNowPlayingFragment extends NowPlayingFragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = ThemeHelper.inflate(getActivity(), R.layout.fragment_now_playing_split, null, false);
    ButterKnife.inject(this, rootView);
    return rootView;
  }
}
