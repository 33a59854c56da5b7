package prirelor.gmmp.util;

import android.content.DialogInterface;

import java.io.File;

/**
 * Yes-button handler for confirmDelete. It deletes the file it was built with.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
   final FileDeleteCallback deleteCallback;
   final File file;

   DeleteConfirmListener(FileDeleteCallback deleteCallback, File file) {
      this.deleteCallback = deleteCallback;
      this.file = file;
   }

   /**
    * This method will be invoked when a button in the dialog is clicked.
    *
    * @param dialog The dialog that received the click.
    * @param which  The button that was clicked (e.g.
    *               {@link DialogInterface#BUTTON1}) or the position
    */
   @Override
   public void onClick(DialogInterface dialog, int which) {
      // which is ignored because this listener is registered only on the yes button.
      deleteCallback.deleteFile(file);
   }
}
