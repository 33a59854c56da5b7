/*
 * Runs on the UI thread after a FolderCountTask and rebinds the row with the new counts, but only
 * if the holder still shows the folder that was counted.
 */
package prirelor.gmmp.adapters;

class FolderCountUpdater implements Runnable {
    final BrowserListAdapter$ViewHolderFolder holder;
    final FolderCountTask countTask;

    FolderCountUpdater(FolderCountTask countTask, BrowserListAdapter$ViewHolderFolder holder) {
        this.countTask = countTask;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.boundFolder.equals(countTask.file)) {
            countTask.adapter.bindFolderHolder(holder, countTask.folderInfo);
        }
    }
}
