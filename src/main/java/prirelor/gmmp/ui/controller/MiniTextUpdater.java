/*
 * Runnable that writes a track line and an artist/album line into the controller's two mini text
 * views when it runs. It does nothing if either view is null, so it can run after the views are
 * gone without throwing.
 */
package prirelor.gmmp.ui.controller;

class MiniTextUpdater implements Runnable {
    final String trackText;
    final String artistAlbumText;
    final DrawerUIController controller;

    MiniTextUpdater(DrawerUIController drawerUIController, String firstText, String secondText) {
      controller = drawerUIController;
      trackText = firstText;
      artistAlbumText = secondText;
    }
    public void run() {
      if (controller.m_MiniTrackText == null || controller.m_MiniArtistAlbumText == null) return;
      controller.m_MiniTrackText.setText(trackText);
      controller.m_MiniArtistAlbumText.setText(artistAlbumText);
    }
  }
