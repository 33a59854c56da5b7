/*
 * Adds handlers for the minus and plus buttons of the plus-minus seek bar dialog.
 */
package prirelor.gmmp.util;

import android.widget.SeekBar;
import android.widget.TextView;

public interface SeekBarPlusMinusCallback extends SeekBarCallback {
   void onPlusClick(TextView valueView, SeekBar seekBar);

   void onMinusClick(TextView valueView, SeekBar seekBar);
}
