/*
 * Loads the found album art into the row's cover view through Glide, tied to the presenter's
 * fragment. The load is skipped once that fragment is null.
 */
package prirelor.gmmp.ui.presenter;

import com.bumptech.glide.Glide;

import prirelor.gmmp.data.art.loader.ArtSource;

class CoverImageUpdater implements Runnable {
    final ArtSource cover;
    final AlbumInfoLoader task;

    CoverImageUpdater(AlbumInfoLoader task, ArtSource cover) {
        this.task = task;
        this.cover = cover;
    }

    @Override
    public void run() {
        if (this.task.presenter.fragment != null) {
            Glide.with(this.task.presenter.fragment).load(this.cover).into(this.task.coverView);
        }
    }
}
