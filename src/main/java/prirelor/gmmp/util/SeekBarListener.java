package prirelor.gmmp.util;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Turns seek bar positions from showSeekBarDialog back into values.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final int step;
   final int offset;
   final SeekBarCallback callback;
   final TextView valueView;

   SeekBarListener(int step, int offset, SeekBarCallback callback, TextView valueView) {
      this.step = step;
      this.offset = offset;
      this.callback = callback;
      this.valueView = valueView;
   }

   /**
    * Notification that the progress level has changed. Clients can use the fromUser parameter
    * to distinguish user-initiated changes from those that occurred programmatically.
    *
    * @param seekBar
    * @param progress The current progress level. This will be in the range 0..max where max
    *                 was set by {@link # setMax(int)}. (The default value for max is 100.)
    * @param fromUser True if the progress change was initiated by the user.
    */
   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // This reverses the setProgress scaling: with step 5 and offset 10, position 3 gives 25. The
      // callback and the label always get the value, never the raw position.
      progress = (progress * step + offset);

      // Also runs for programmatic changes; fromUser tells them apart.
      callback.onProgressChanged(seekBar, progress, fromUser);
      callback.updateValueText(valueView, progress);
   }

   /**
    * Notification that the user has started a touch gesture. Clients may want to use this
    * to disable advancing the seekbar.
    *
    * @param seekBar
    */
   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {

   }

   /**
    * Notification that the user has finished a touch gesture. Clients may want to use this
    * to re-enable advancing the seekbar.
    *
    * @param seekBar
    */
   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
      // Only the end of a touch is reported; the start is ignored.
      callback.onStopTracking(seekBar);
   }
}
