/*
 * Deletes an album art image file and its cached thumbnail, then clears the stored art path,
 * reports success, signals a library refresh and closes the activity. It runs as the task of the
 * progress dialog built by ImageDeleteCallback and reaches the activity through that callback. If
 * the file no longer exists, nothing happens at all and the activity stays open.
 */
package prirelor.gmmp.activities;

import android.database.ContentObserver;

import prirelor.gmmp.data.art.AlbumArtCache;
import prirelor.gmmp.loaders.MusicLibraryLoader;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StorageUtil;

import java.io.File;

class DeleteImageTask implements Runnable {
  final ImageDeleteCallback callback;
  final File file;

  DeleteImageTask(ImageDeleteCallback callback, File file) {
    this.callback = callback;
    this.file = file;
  }

  @Override
  public void run() {
    if(this.file.exists()) {
      this.callback.activity.saveAlbumArtPath((String)null);
      // A failed delete is only logged; the remaining steps still run.
      boolean result = StorageUtil.deleteFile(this.callback.activity, this.file);
      if(!result) {
        Logger.error("ImageSelectorActivity", String.format("Failed to delete %s", new Object[] {this.file.getAbsolutePath()}));
      }

      // The thumbnail is found by a cache key built from the image's absolute path; a null result
      // means none is cached, and that step is skipped.
      String thumbnailPath = AlbumArtCache.getInstance().findThumbnail(AlbumArtCache.thumbnailKey(this.file.getAbsolutePath()));
      if(thumbnailPath != null) {
        File thumbnailFile = new File(thumbnailPath);
        boolean thumbnailDeleted = StorageUtil.deleteFile(this.callback.activity, thumbnailFile);
        if(!thumbnailDeleted) {
          Logger.error("ImageSelectorActivity", String.format("Failed to delete %s", new Object[] {thumbnailFile.getAbsolutePath()}));
        }
      }

      this.callback.activity.saveAlbumArtPath((String)null);
      // -1 is Activity.RESULT_OK, telling the caller that the art changed.
      this.callback.activity.setResult(-1);
      // Notifying REFRESH_URI lets observers of the music library reload, so the removed art
      // disappears.
      this.callback.activity.getContentResolver().notifyChange(MusicLibraryLoader.REFRESH_URI, (ContentObserver)null);
      this.callback.activity.finish();
    }

  }
}
