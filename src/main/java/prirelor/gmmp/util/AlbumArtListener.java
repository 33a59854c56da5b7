package prirelor.gmmp.util;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import prirelor.gmmp.classic.R;

/**
 * Shows loaded art and crossfades the placeholder and overlay views with the stored settings.
 */
final class AlbumArtListener implements RequestListener<Object, GlideDrawable> {
   final ImageView imageView;
   final ImageView placeholderView;
   final ImageView overlayView;
   final boolean crossfade;
   final int duration;
   final float alpha;

   AlbumArtListener(ImageView imageView, ImageView placeholderView, ImageView overlayView, boolean crossfade, int duration, float alpha) {
      this.imageView = imageView;
      this.placeholderView = placeholderView;
      this.overlayView = overlayView;
      this.crossfade = crossfade;
      this.duration = duration;
      this.alpha = alpha;
   }

   /**
    * Called when an exception occurs during loading.
    */
   @Override
   public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
      // Failures change no view here.
      return false;
   }

   /**
    * Called when a load has finished successfully. Shows the loaded art if the view is
    * still tagged for a crossfade and crossfades the other views.
    */
   @Override
   public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
      // The view tag acts as a flag. If it has been cleared, the result is dropped and no
      // crossfade runs.
      if (imageView.getTag(R.integer.albumArtCrossfadeId) != null) {
         imageView.setImageDrawable(resource);

         AnimationUtils.crossfadeViews(placeholderView, overlayView, crossfade, duration, alpha);
      }

      // Returns true even when the image was not set.
      return true;
   }
}
