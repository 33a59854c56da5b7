/*
 * Shows songs in the split layout with an overflow button and a menu bar label. Each loader result
 * goes through deliverLoadResult, where the parent handles it first. When the loader's category
 * equals getClickStage(), the cursor's row count goes to a SongTextTask on a new thread, which
 * builds the label text and posts it back to the UI thread.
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
import prirelor.gmmp.fragments.SongFragment;
import prirelor.gmmp.loaders.LibraryLoaderResult;
import prirelor.gmmp.loaders.MusicLibraryLoader;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.views.MenuClickListener;

public class SplitSongsFragment extends SongFragment {
  ImageButton m_OverflowButton;
  TextView m_MenuBarText;

  @Override
  public void onLoadFinished(Loader<LibraryLoaderResult> loader, LibraryLoaderResult data) {
    // Every finished load takes this one path, so the label logic in the deliverLoadResult
    // override below runs for all results.
    deliverLoadResult(loader, data);
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    m_OverflowButton.setOnClickListener(new MenuClickListener(this));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = ThemeHelper.inflate(getActivity(), R.layout.fragment_library_split, null, false);
    ButterKnife.inject(this, rootView);

    return rootView;
  }

  @Override
  public void onDestroyView() {
    m_OverflowButton.setOnClickListener(null);
    super.onDestroyView();
  }

  @Override
  public void deliverLoadResult(Loader loader, LibraryLoaderResult result) {
    super.deliverLoadResult(loader, result);

    // Assumes the loader is a MusicLibraryLoader; results of any stage other than the one shown leave
    // the menu bar text untouched.
    int type = ((MusicLibraryLoader) loader).getInfo().getCategory();
    if (type == getClickStage() && result != null && result.source != null) {
      // For example, a 120-row cursor at the matching stage starts SongTextTask(this, type, 120).
      int count = result.source.getCursor().getCount();

      // Build the menu bar text off the UI thread
      SongTextTask r = new SongTextTask(this, type, count);
      new Thread(r).start();
    }
  }
}
