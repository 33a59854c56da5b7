/*
 * Runnable that cross-fades the mini album art button back to the bundled default cover drawable
 * over 500 ms.
 */
package prirelor.gmmp.ui.controller;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.AnimationUtils;

class DefaultAlbumArtTask implements Runnable {
    final DrawerUIController controller;

    DefaultAlbumArtTask(DrawerUIController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (this.controller.m_MiniAlbumArtButton != null) {
            // The drawable id is passed boxed, in the same argument slot that AlbumArtUpdateTask
            // fills with an ArtSource.
            AnimationUtils.crossfadeImage(this.controller.activity, this.controller.m_MiniAlbumArtButton, this.controller.m_MiniAlbumArtCrossfadeButton, Integer.valueOf(R.drawable.ic_np_default_album_cover), 500);
        }
    }
}
