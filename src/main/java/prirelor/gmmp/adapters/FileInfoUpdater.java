/*
 * UI-thread step after FileInfoLoader that binds the loaded info to the row. It checks the file
 * again because the row can be rebound while the post waits.
 */
package prirelor.gmmp.adapters;

class FileInfoUpdater implements Runnable {

    final BrowserListAdapter$ViewHolderFile holder;
    final FileInfoLoader loader;

    FileInfoUpdater(FileInfoLoader loader, BrowserListAdapter$ViewHolderFile holder) {
        this.loader = loader;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.boundFile.equals(loader.file)) {
            loader.owner.bindFileHolder(holder, loader.info);
        }
    }
}
