/*
 * Runs on the UI thread after a smart playlist write, marking the editor's result RESULT_OK and
 * then closing it.
 */
package prirelor.gmmp.activities;

import android.app.Activity;

class SmartPlaylistSavedRunnable implements Runnable {

  final SmartPlaylistWriteTask task;

  SmartPlaylistSavedRunnable(SmartPlaylistWriteTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.activity.setResult(Activity.RESULT_OK);
    task.activity.closeEditor();
  }
}
