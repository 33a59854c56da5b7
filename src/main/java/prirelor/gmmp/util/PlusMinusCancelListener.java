package prirelor.gmmp.util;

import android.content.DialogInterface;

/**
 * Cancel-button handler for showSeekBarPlusMinusDialog. It sends the click to onCancel, so the
 * button and a dismissal go through one method.
 */
final class PlusMinusCancelListener implements DialogInterface.OnClickListener {
   final SeekBarPlusMinusCallback callback;

   PlusMinusCancelListener(SeekBarPlusMinusCallback callback) {
      this.callback = callback;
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
      callback.onCancel(dialog);
   }
}
