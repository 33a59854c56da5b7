package prirelor.gmmp.util;

import android.animation.ValueAnimator;

import prirelor.gmmp.animation.FloatTarget;

/**
 * Passes each animation frame's value to the target. The animator must produce Float values, or
 * the cast throws ClassCastException.
 */
final class FloatUpdateListener implements ValueAnimator.AnimatorUpdateListener {
   final FloatTarget target;

   FloatUpdateListener(FloatTarget target) {
      this.target = target;
   }

   /**
    * Notifies the occurrence of another frame of the animation.
    *
    * @param animation The animation which was repeated.
    */
   @Override
   public void onAnimationUpdate(ValueAnimator animation) {
      float currentFloat = (float) animation.getAnimatedValue();
      target.setValue(currentFloat);
   }
}
