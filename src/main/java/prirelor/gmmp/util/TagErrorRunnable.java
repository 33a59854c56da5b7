/*
 * Runnable posted to the UI thread when writing tags fails. It treats the exception's detail as a
 * file path: without write access to that file it shows the sdcard warning, otherwise it logs the
 * failure together with the path.
 */
package prirelor.gmmp.util;

import android.app.Activity;

import prirelor.gmmp.errors.DetailException;

import java.io.File;

final class TagErrorRunnable implements Runnable {
   final Activity activity;
   final DetailException error;

   TagErrorRunnable(Activity activity, DetailException error) {
      this.activity = activity;
      this.error = error;
   }

   @Override
   public void run() {
      // show sdcard warning unless there is something wrong with the file.
      File errorFile = new File(error.getDetail());
      if(!StorageUtil.hasWriteAccess(activity,errorFile)) {
         StorageUtil.showSdcardWarning(activity);
      } else {
         String errorMessage = String.format("Error writing tags for %s", error.getDetail());
         Logger.logException("TagUtil", errorMessage, error);
      }
   }
}
