/*
 * Lets the user pick a set of folders and saves them to the preference named by the "pref"
 * argument. onCreate parses the current '|'-separated value into a set of absolute paths. A
 * directory-browser presenter drives navigation, and onLoadFinished hands each loaded folder list
 * to showFolders, which builds an adapter that is passed the same set. Saving writes the selected
 * folders that still exist, joined by '|', then finishes the activity.
 */
package prirelor.gmmp.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import prirelor.gmmp.activities.ThemedActivity;
import prirelor.gmmp.adapters.FolderSelectAdapter;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.loaders.FolderSelectLoader;
import prirelor.gmmp.ui.presenter.DirectoryBrowserPresenter;
import prirelor.gmmp.util.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class FolderSelectFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
    private DirectoryBrowserPresenter presenter;
    /**
     * Absolute paths of the selected folders; being a set, duplicate entries in the stored value
     * collapse to one.
     */
    private HashSet selectedFolders;

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        showFolders(loader, (ArrayList) o);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        ArrayList arrayList = new ArrayList();
        // The preference holds the selected folders separated by '|'.
        String[] split = PreferenceUtil.getString(getActivity(), arguments.getString("pref"), arguments.getString("pref_default")).split("[|]");
        for (String str : split) {
            // Empty pieces, as from an empty preference or "a||b", are skipped.
            if (!str.equals("")) {
                arrayList.add(new File(str).getAbsolutePath());
            }
        }
        this.selectedFolders = new HashSet();
        this.selectedFolders.addAll(arrayList);
        setHasOptionsMenu(true);
        this.presenter = new DirectoryBrowserPresenter(this);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        ((ThemedActivity) getActivity()).setHomeIndicator((Drawable) null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.presenter.detach();
        this.presenter = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_folder_select, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the save item is handled here; returning false leaves other items to the host.
        if (menuItem.getItemId() != R.id.menu_save) {
            return false;
        }
        String string = getArguments().getString("pref");
        String str = null;
        // Joins the folders that still exist: {/a, /b} gives "/a|/b" in the set's iteration order,
        // and folders gone from disk are dropped; if none exist, str stays null.
        Iterator it = this.selectedFolders.iterator();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            if (new File(str2).exists()) {
                if (str != null) {
                    str2 = str + "|" + str2.trim();
                } else {
                    str2 = str2.trim();
                }
                str = str2;
            }
        }
        PreferenceUtil.putString(getActivity(), string, str);
        getActivity().finish();
        return true;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int i, long j) {
        // Row 0 moves up one level; every other row holds a File to open.
        if (i == 0) {
            this.presenter.navigateUp();
            return;
        }
        this.presenter.openDirectory((File) listView.getItemAtPosition(i));
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        // The folder to list comes from the "filename" entry of the loader arguments; a null
        // bundle throws here.
        String string = bundle.getString("filename");
        return new FolderSelectLoader(getActivity(), new File(string));
    }

    public void showFolders(Loader loader, ArrayList arrayList) {
        setListAdapter(new FolderSelectAdapter(getActivity(), arrayList, this.selectedFolders));
        // The activity is titled with the absolute path of the folder the loader listed.
        getActivity().setTitle(((FolderSelectLoader) loader).getFolder().getAbsolutePath());
    }
}
