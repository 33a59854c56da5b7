/*
 * Receives seek bar dialog events: dialog clicks and cancel through the DialogInterface listeners,
 * plus progress, touch release and label updates with already-scaled values.
 */
package prirelor.gmmp.util;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.TextView;

public interface SeekBarCallback extends DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
   void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

   void onStopTracking(SeekBar seekBar);

   void updateValueText(TextView valueView, int progress);
}
