package prirelor.gmmp.util;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Sends a plus click to the callback together with the bar and label. The callback does the
 * stepping and updates the text.
 */
final class PlusClickListener implements View.OnClickListener {
   final SeekBarPlusMinusCallback callback;
   final TextView valueView;
   final SeekBar seekBar;

   PlusClickListener(SeekBarPlusMinusCallback callback, TextView valueView, SeekBar seekBar) {
      this.callback = callback;
      this.valueView = valueView;
      this.seekBar = seekBar;
   }

   /**
    * Called when a view has been clicked.
    *
    * @param v The view that was clicked.
    */
   @Override
   public void onClick(View v) {
      callback.onPlusClick(valueView, seekBar);
   }
}
