/*
 * Drives a folder picker whose fragment acts as the loader callbacks. Each opened directory gets a
 * loader id one higher than the last, starting at 100000 for external storage. Navigating up
 * destroys the current loader and returns to the id below it.
 */
package prirelor.gmmp.ui.presenter;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.LoaderManager;

import prirelor.gmmp.fragments.FolderSelectFragment;

import java.io.File;
import java.util.Hashtable;

public class DirectoryBrowserPresenter extends BasePresenter {
    private FolderSelectFragment fragment;
    private int loaderId;
    /**
     * Bundles are cached per loader id, and a bundle keeps the path it was first created with.
     */
    private Hashtable loaderArgs;
    private File currentDirectory;

    public DirectoryBrowserPresenter(FolderSelectFragment fragment) {
        super(fragment.getActivity());
        this.loaderId = 100000;
        this.fragment = fragment;
        this.loaderArgs = new Hashtable();
        loadDirectory(this.loaderId, Environment.getExternalStorageDirectory());
    }

    private void loadDirectory(int loaderId, File loadDir) {
        Bundle args;
        this.currentDirectory = loadDir;
        // A cached bundle is reused as is, so only currentDirectory follows loadDir. For example,
        // after opening A as id 100001 and navigating up, id 100000 reloads with the storage root
        // path saved at start.
        if (this.loaderArgs.containsKey(loaderId)) {
            args = (Bundle) this.loaderArgs.get(loaderId);
        } else {
            args = new Bundle();
            args.putString("filename", loadDir.getAbsolutePath());
            this.loaderArgs.put(loaderId, args);
        }
        // For an id whose loader still exists, initLoader reuses that loader rather than starting
        // a new one. This call needs the fragment, which detach clears.
        getLoaderManager().initLoader(loaderId, args, this.fragment);
    }

    private LoaderManager getLoaderManager() {
        return fragment.getLoaderManager();
    }

    @Override
    public void detach() {
        super.detach();
        this.fragment = null;
    }

    public void openDirectory(File newDirectory) {
        this.loaderId++;
        loadDirectory(this.loaderId, newDirectory);
    }

    public void navigateUp() {
        File parent = this.currentDirectory.getParentFile();
        if (parent != null) {
            this.loaderArgs.remove(Integer.valueOf(this.loaderId));
            getLoaderManager().destroyLoader(this.loaderId);
            this.loaderId--;
            loadDirectory(this.loaderId, parent);
        }
    }
}
