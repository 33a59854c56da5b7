/*
 * PlaylistsFragment variant for the split layout that also keeps a menu bar label up to date. Load
 * results go through onPlaylistsLoaded, which runs the base handling and then shows either the
 * playlist count or the open playlist's name, depending on viewMode. Views are bound in
 * onCreateView. In onDestroyView they are released through ButterKnife.reset, after the overflow
 * listener has been removed.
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
import prirelor.gmmp.fragments.PlaylistsFragment;
import prirelor.gmmp.loaders.PlaylistLoadResult;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.views.MenuClickListener;

import java.io.File;

public class SplitPlaylistsFragment extends PlaylistsFragment {

    ImageButton m_OverflowButton;

    TextView m_MenuBarText;

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        // The raw loader callback casts the result, which must be a PlaylistLoadResult or the cast
        // throws.
        onPlaylistsLoaded(loader, (PlaylistLoadResult) result);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        m_OverflowButton.setOnClickListener(new MenuClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = ThemeHelper.inflate(getActivity(), R.layout.fragment_playlist_files_split, null, false);

        ButterKnife.inject(this, rootView);
        
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // This must come before ButterKnife.reset, because reset nulls m_OverflowButton.
        m_OverflowButton.setOnClickListener(null);

        ButterKnife.reset(this);

        super.onDestroyView();
    }

    @Override
    public void onPlaylistsLoaded(Loader loader, PlaylistLoadResult result) {
        // The base handling runs first. result must be non-null, since its fields are read
        // directly below.
        super.onPlaylistsLoaded(loader, result);

        // View mode 0 lists the playlists, view mode 1 shows a single playlist
        if (viewMode == 0 && result.cursor != null) {
            // For example, with 3 rows in the cursor the label reads the playlists string followed
            // by ": 3". A null cursor in this mode, or any other viewMode, leaves the label
            // unchanged.
            m_MenuBarText.setText(getString(R.string.playlists) + ": " + result.cursor.getCount());
        } else if (viewMode == 1 && result.playlist != null) {
            File file = result.playlist.getFile();

            if (file != null) {
                // Underscores become spaces in the name returned by stripExtension, so a name part
                // road_trip displays as road trip. A playlist with no file clears the label.
                String name = StringUtil.stripExtension(file.getName()).replace('_', ' ');
                m_MenuBarText.setText(name);
            } else {
                m_MenuBarText.setText("");
            }
        }
    }
}
