/*
 * Counts the entries of one folder for a BrowserListAdapter folder row and hands the result back
 * to the UI thread. run() lists the folder, writes both counts as text into the shared FolderInfo,
 * caches it in the adapter's statsCache under the folder, and posts a FolderCountUpdater through
 * runOnUiThread. Both run() and the updater compare the holder's boundFolder with the counted
 * folder, because the recycled row may meanwhile show another folder.
 */
package prirelor.gmmp.adapters;

import android.view.View;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.MusicFileFilter;

import java.io.File;

class FolderCountTask implements Runnable {
    final BrowserListAdapter adapter;
    final View view;
    final File file;
    final FolderInfo folderInfo;

    FolderCountTask(BrowserListAdapter adapter, View view, File file, FolderInfo folderInfo) {
        this.adapter = adapter;
        this.view = view;
        this.file = file;
        this.folderInfo = folderInfo;
    }

    @Override
    public void run() {
        try {
            BrowserListAdapter$ViewHolderFolder holder = (BrowserListAdapter$ViewHolderFolder) view.getTag();

            if (holder.boundFolder.equals(file)) {
                // Make sure the view we'll be updating still applies
                int fileCount = 0;
                int folderCount = 0;

                // listFiles returns null when the folder cannot be listed, which leaves both
                // counts at zero.
                File[] files = file.listFiles(new MusicFileFilter(true, true, true, adapter.showHidden));
                if (files != null) {
                    for (File file1 : files) {
                        if (file1.isDirectory()) {
                            folderCount++;
                        } else {
                            fileCount++;
                        }
                    }
                }

                // Example: with 3 subfolders and 5 other accepted entries, fileText becomes "5 "
                // plus the files string and folderText "3 " plus the folders string.
                folderInfo.fileText = String.format("%d %s", fileCount, adapter.getContext().getString(R.string.files));
                folderInfo.folderText = String.format("%d %s", folderCount, adapter.getContext().getString(R.string.folders));

                adapter.statsCache.put(file, folderInfo);

                adapter.getActivity().runOnUiThread(new FolderCountUpdater(this, holder));
            }
        } catch (OutOfMemoryError e) {
            Logger.logError("BrowserListAdapter", "Out of memory!");
        }
    }
}
