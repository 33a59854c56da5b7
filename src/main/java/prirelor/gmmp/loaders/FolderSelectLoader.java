/*
 * Builds the entry list for a folder picker: a ".." entry first, then the subfolders of one
 * directory sorted by name. When the listing is null or empty, two storage paths get their known
 * children added by path instead, so the picker can still step down from them. ResultCacheLoader
 * caches the list and redelivers it.
 */
package prirelor.gmmp.loaders;

import android.content.Context;

import prirelor.gmmp.util.FileSorter;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.MusicFileFilter;
import prirelor.gmmp.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FolderSelectLoader extends ResultCacheLoader
{
    private File folder;

    public FolderSelectLoader(Context context, File folder)
    {
        super(context);

        this.folder = folder;
    }

    @Override
    public Object loadInBackground()
    {
        return loadFolders();
    }

    public ArrayList loadFolders()
    {
        String root = "..";
        ArrayList folders = new ArrayList();

        // Added before anything else, so even an empty folder yields a one-entry list.
        folders.add(new File(root));

        File[] foundFolders = folder.listFiles(new MusicFileFilter(false, false, true));

        if (foundFolders != null && foundFolders.length > 0)
        {
            try
            {
                // A failed sort is logged and the folders are still added, in whatever order the
                // array was left.
                Arrays.sort(foundFolders, FileSorter.byName());
            }
            catch (Exception e)
            {
                Logger.error("FolderSelectLoader", e);
            }
            folders.addAll(Arrays.asList(foundFolders));
        }
        else if (folder.getAbsolutePath().equals("/storage/emulated"))
        {
            File candidate = new File("/storage/emulated/0");

            if (candidate.exists())
            {
                folders.add(candidate);
            }
        }
        else if (folder.getAbsolutePath().equals("/storage"))
        {
            File candidate = new File("/storage/emulated");

            if (candidate.exists())
            {
                folders.add(candidate);
            }

            // Only roots that exist are added, each one after /storage/emulated when that path
            // exists.
            for (String path : (List<String>)StorageUtil.getExternalStorageRoots(getContext()))
            {
                File storageRoot = new File(path);

                if (storageRoot.exists())
                {
                    folders.add(storageRoot);
                }
            }
        }

        return folders;
    }

    public File getFolder()
    {
        return folder;
    }
}
