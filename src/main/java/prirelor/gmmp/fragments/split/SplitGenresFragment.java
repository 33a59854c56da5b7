/*
 * GenreFragment variant for the split layout. It inflates the split library layout, binds the
 * overflow button and the menu bar text, and keeps a MenuClickListener on the button for the
 * lifetime of the fragment's view. Every finished load goes through deliverLoadResult. After the
 * base handling, that method starts a GenreTextTask on a new thread when the load belongs to the
 * stage currently shown.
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
import prirelor.gmmp.fragments.GenreFragment;
import prirelor.gmmp.loaders.LibraryLoaderResult;
import prirelor.gmmp.loaders.MusicLibraryLoader;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.views.MenuClickListener;

public class SplitGenresFragment extends GenreFragment {

    ImageButton m_OverflowButton;

    TextView m_MenuBarText;

    @Override
    public void onLoadFinished(Loader<LibraryLoaderResult> libraryLoader, LibraryLoaderResult result) {
        // Sends each finished load through deliverLoadResult, so the stage check below runs as
        // well as the base handling.
        deliverLoadResult(libraryLoader, result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The framework's inflater and container arguments are not used; the layout is inflated
        // through ThemeHelper. Injection has to happen here so that the fields exist before
        // onActivityCreated uses them.
        rootView = ThemeHelper.inflate(getActivity(), R.layout.fragment_library_split, null, false);

        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        m_OverflowButton.setOnClickListener(new MenuClickListener(this));
    }

    @Override
    public void onDestroyView() {
        // Detaches the listener that was built with this fragment before the base teardown runs.
        m_OverflowButton.setOnClickListener(null);

        super.onDestroyView();
    }

    @Override
    public void deliverLoadResult(Loader<LibraryLoaderResult> libraryLoader, LibraryLoaderResult result) {
        super.deliverLoadResult(libraryLoader, result);

        // The cast requires a MusicLibraryLoader; any other loader type throws ClassCastException
        // here.
        MusicLibraryLoader loader = (MusicLibraryLoader) libraryLoader;
        int dataType = loader.getInfo().getCategory();

        // Only loads of the stage shown start the text task.
        if (dataType == getClickStage() && result != null && result.source != null) {
            // The row count is read on the calling thread before the task starts. The task
            // receives this fragment, the category and that count, for example 7 when the cursor
            // holds 7 rows.
            int tracksCount = result.source.getCursor().getCount();
            new Thread(new GenreTextTask(SplitGenresFragment.this, dataType, tracksCount)).start();
        }
    }
}
