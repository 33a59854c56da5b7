/*
 * Shows smart playlists in the split layout with an overflow button and a menu bar label. Loader
 * results pass through onSmartPlaylistLoaded, which lets the parent handle them and then sets the
 * label. The button listener is attached in onActivityCreated and removed in onDestroyView before
 * ButterKnife resets the views.
 */
package prirelor.gmmp.fragments.split;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.fragments.SmartPlaylistsFragment;
import prirelor.gmmp.loaders.SmartLoadResult;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.views.MenuClickListener;

public class SplitSmartFragment extends SmartPlaylistsFragment {
  ImageButton m_OverflowButton;
  TextView m_MenuBarText;

  @Override
  public void onLoadFinished(Loader<SmartLoadResult> loader, SmartLoadResult data) {
    // Routed through the override below so that the label is set after the parent has handled the
    // result.
    onSmartPlaylistLoaded(loader, data);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView = ThemeHelper.inflate(getActivity(), R.layout.fragment_smart_playlists_split, null, false);
    ButterKnife.inject(this, contentView);

    return contentView;
  }

  @Override
  public void onDestroyView() {
    m_OverflowButton.setOnClickListener(null);
    ButterKnife.reset(this);
    super.onDestroyView();
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    m_OverflowButton.setOnClickListener(new MenuClickListener(this));
  }

  @Override
  public void onSmartPlaylistLoaded(Loader loader, SmartLoadResult result) {
    super.onSmartPlaylistLoaded(loader, result);

    // With a cursor, the label shows result.playlist's name. Otherwise a list of 4 gives the
    // playlists string followed by ": 4". If both are null, the label keeps its old text.
    if (result.cursor != null) {
      m_MenuBarText.setText(result.playlist.getName());
    } else if (result.list != null) {
      m_MenuBarText.setText(getString(R.string.playlists) + ": " + result.list.size());
    }
  }
}
