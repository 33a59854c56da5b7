/*
 * Saves a smart playlist with writer.save and then hands completion to the editor's UI thread. It
 * overwrites the editor's existing playlist file when there is one; otherwise it picks a free .spl
 * name under the gmmp/smart directory on external storage. A SmartPlaylistSavedRunnable then sets
 * the result and closes the editor.
 */
package prirelor.gmmp.activities;

import android.os.Environment;

import java.io.File;

import prirelor.gmmp.data.playlist.SmartPlaylistFile;
import prirelor.gmmp.util.StringUtil;

class SmartPlaylistWriteTask implements Runnable {

  final String fileName;
  final SmartPlaylistFile writer;
  final SmartEditorActivity activity;

  SmartPlaylistWriteTask(SmartEditorActivity activity, String fileName, SmartPlaylistFile writer) {
    this.activity = activity;
    this.fileName = fileName;
    this.writer = writer;
  }

  @Override
  public void run() {
    File outputFile = activity.playlist != null ? activity.playlist.getFile() : null;
    if (outputFile == null) {
      String smartDirName = Environment.getExternalStorageDirectory().getPath()
          + "/gmmp/smart/";
      outputFile = new File(smartDirName + StringUtil.sanitizeFileName(fileName) + ".spl");
      int additive = 0;

      // Increment a counter until we find a free file name.
      while (outputFile.exists()) {
        // The counter is appended before sanitizing, so for name Mix with Mix.spl taken, Mix0.spl
        // is tried next, then Mix1.spl.
        outputFile = new File(smartDirName + StringUtil.sanitizeFileName(fileName + additive) + ".spl");
        additive++;
      }
    }

    writer.save(outputFile);

    // Pass the results back
    activity.runOnUiThread(new SmartPlaylistSavedRunnable(this));
  }
}
