/*
 * Stores a chosen artwork item as the album's art and records the resulting path. Unless the
 * spinner is at position 1, the image is loaded from local storage or the network, saved to the
 * album's art directory or to the cache, and its thumbnail refreshed. At position 1, the item's
 * url itself becomes the path. In both cases the current time in milliseconds is appended, and the
 * path is saved through the activity and posted as a NowPlayingTextEvent.
 */
package prirelor.gmmp.activities;

import android.graphics.Bitmap;

import prirelor.gmmp.artwork.ArtworkImage;
import prirelor.gmmp.data.art.AlbumArtCache;
import prirelor.gmmp.data.art.AlbumArtFinder;
import prirelor.gmmp.events.NowPlayingTextEvent;
import prirelor.gmmp.util.Logger;

import java.io.File;
import java.util.Calendar;

class ImageDownloadTask implements Runnable {
  final ImageSelectorActivity activity;
  final ArtworkImage item;

  ImageDownloadTask(ImageSelectorActivity activity, ArtworkImage item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void run() {
    String filePath = this.item.url;
    if(this.activity.m_Spinner.getSelectedItemPosition() != 1) {
      Bitmap image;
      if(this.item.isLocal) {
        image = AlbumArtCache.retrieveDefaultSizeImage(this.item.url);
      } else {
        image = AlbumArtCache.retrieveImageRemote(this.item.url);
      }

      if(image == null) {
        Logger.error("ImageSelectorActivity", "Image failed to download");
        // A failed load returns before anything is saved, so the stored art path stays unchanged.
        return;
      }

      File storedPath = AlbumArtFinder.getAlbumArtDirectory(this.activity.getApplicationContext(), this.activity.albumId);
      if(storedPath != null) {
        // The saved file's name joins the artist and album with a space.
        filePath = this.activity.artManager.saveImageToFile(image, storedPath, this.activity.albumArtist + " " + this.activity.albumName);
      } else {
        filePath = this.activity.artManager.saveImageToCache(image, this.activity.albumArtist + " " + this.activity.albumName);
      }

      this.activity.artManager.refreshThumbnail(filePath);
    }

    // For example, "/art/x.jpg" at time 12345 ms becomes "/art/x.jpg|12345".
    String path = String.format("%s|%d", new Object[] {filePath, Long.valueOf(Calendar.getInstance().getTime().getTime())});
    this.activity.saveAlbumArtPath(path);
    NowPlayingTextEvent.post(path);
  }
}
