/*
 * Runnable that cross-fades the controller's mini album art button to the given art source over
 * 500 ms.
 */
package prirelor.gmmp.ui.controller;

import prirelor.gmmp.data.art.loader.ArtSource;
import prirelor.gmmp.util.AnimationUtils;

class AlbumArtUpdateTask implements Runnable {
    final ArtSource cover;
    final DrawerUIController controller;

    AlbumArtUpdateTask(DrawerUIController controller, ArtSource artSource) {
        this.controller = controller;
        this.cover = artSource;
    }

    @Override
    public void run() {
        // The button may be null when the task runs, and then nothing is drawn.
        if (this.controller.m_MiniAlbumArtButton != null) {
            AnimationUtils.crossfadeImage(this.controller.activity, this.controller.m_MiniAlbumArtButton, this.controller.m_MiniAlbumArtCrossfadeButton, this.cover, 500);
        }
    }
}
