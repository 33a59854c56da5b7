/*
 * Runs on the UI thread after a playlist deletion and asks the playlists fragment to reload,
 * skipping the reload when that fragment is null.
 */
package prirelor.gmmp.ui.presenter;

class NotifyRefreshRunnable implements Runnable {
    final DeletePlaylistsTask deleteTask;

    NotifyRefreshRunnable(DeletePlaylistsTask deleteTask) {
        this.deleteTask = deleteTask;
    }

    @Override
    public void run() {
        if (this.deleteTask.presenter.presenter.fragment != null) {
            this.deleteTask.presenter.presenter.fragment.reloadPlaylists();
        }
    }
}
