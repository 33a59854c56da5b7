/*
 * Receives a file to delete and runs DeleteImageTask inside a ProgressTaskDialog that shows the
 * deleting message. The task reaches the activity through this callback's activity field, so both
 * must refer to the same screen.
 */
package prirelor.gmmp.activities;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.FileDeleteCallback;
import prirelor.gmmp.views.ProgressTaskDialog;

import java.io.File;

class ImageDeleteCallback implements FileDeleteCallback {
  final ImageSelectorActivity activity;

  ImageDeleteCallback(ImageSelectorActivity activity) {
    this.activity = activity;
  }

  @Override
  public void deleteFile(File file) {
    DeleteImageTask deleteTask = new DeleteImageTask(this, file);
    ProgressTaskDialog progressDialog = new ProgressTaskDialog(this.activity, deleteTask);
    progressDialog.setMessage(this.activity.getString(R.string.deleting));
    progressDialog.startTask();
  }
}
