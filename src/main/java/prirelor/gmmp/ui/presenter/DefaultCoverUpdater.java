/*
 * Puts the default album cover drawable into the row's cover view through Glide, and skips this
 * when the presenter's fragment is null. It is posted before the art search starts.
 */
package prirelor.gmmp.ui.presenter;

import com.bumptech.glide.Glide;

import prirelor.gmmp.classic.R;

class DefaultCoverUpdater implements Runnable {
    final AlbumInfoLoader task;

    DefaultCoverUpdater(AlbumInfoLoader task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (this.task.presenter.fragment != null) {
            Glide.with(this.task.presenter.fragment).load(Integer.valueOf(R.drawable.ic_np_default_album_cover)).into(this.task.coverView);
        }
    }
}
