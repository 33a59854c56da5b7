package prirelor.gmmp.ui.presenter;

import com.a.a.i_2;

import prirelor.gmmp.classic.R;

/**
 * Puts the default album cover into the header on the UI thread.
 */
class DefaultCoverUpdater implements Runnable {
    final AlbumInfoLoader task;

    DefaultCoverUpdater(AlbumInfoLoader task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Skipped once the presenter no longer has a fragment.
        if (this.task.presenter.fragment != null) {
            i_2.a(this.task.presenter.fragment).a(Integer.valueOf(R.drawable.ic_np_default_album_cover)).a(this.task.coverView);
        }
    }
}
