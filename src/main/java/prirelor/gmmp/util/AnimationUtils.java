/*
 * Loads album art or a background image through Glide into one of two stacked ImageViews, and
 * animates the toolbar's menu/back indicator. The public crossfade methods differ only in the
 * Glide request manager (fragment, activity or context scope), the source object and the optional
 * transformation, and they all funnel into load. load works out which view is shown by comparing
 * alphas, tags the hidden one with the requested art and starts the request into it, and
 * AlbumArtListener handles the result. crossfadeViews swaps two views' alphas, either animated or
 * at once.
 */
package prirelor.gmmp.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import prirelor.gmmp.animation.FloatTarget;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.art.transform.BlurTransform;
import prirelor.gmmp.data.art.transform.ZoomTransform;

import java.io.File;

/**
 * Album art crossfades and the toolbar indicator animation. An art view is paired with a
 * crossfade view on top of it: new art loads into whichever of the two is hidden, which then
 * fades in while the other fades out.
 */
public class AnimationUtils {

    /** Now playing art, loaded for the fragment's lifetime. */
    public static void crossfade(Fragment fragment, ImageView view, ImageView crossfadeView, Object art, int duration) {
        load(Glide.with(fragment), view, crossfadeView, art, duration, 1.0f, null);
    }

    /** Mini player art, loaded for the activity's lifetime. */
    public static void crossfadeImage(Activity activity, ImageView view, ImageView crossfadeView, Object art, int duration) {
        load(Glide.with(activity), view, crossfadeView, art, duration, 1.0f, null);
    }

    /** Background art, blurred, shown at the given alpha. */
    public static void crossfadeBlurred(Context context, ImageView view, ImageView crossfadeView, Object art, int duration, float alpha) {
        // BlurTransform runs inside the Glide request, so the view only ever receives the blurred
        // bitmap.
        load(Glide.with(context), view, crossfadeView, art, duration, alpha, new BlurTransform(context));
    }

    /** Background art, zoomed to fill, shown at the given alpha. */
    public static void crossfadePlain(Context context, ImageView view, ImageView crossfadeView, Object art, int duration, float alpha) {
        load(Glide.with(context), view, crossfadeView, art, duration, alpha, new ZoomTransform(Glide.get(context).getBitmapPool()));
    }

    /** An image file as background; a null transformation shows it as it is. */
    public static void crossfadeFile(Context context, ImageView view, ImageView crossfadeView, String path, int duration, float alpha, BitmapTransformation transformation) {
        // The path is wrapped in a File, so a null path throws NullPointerException before any
        // request starts.
        load(Glide.with(context), view, crossfadeView, new File(path), duration, alpha, transformation);
    }

    /** A drawable resource as background; a null transformation shows it as it is. */
    public static void crossfadeResource(Context context, ImageView view, ImageView crossfadeView, Integer resId, int duration, float alpha, BitmapTransformation transformation) {
        load(Glide.with(context), view, crossfadeView, resId, duration, alpha, transformation);
    }

    private static void load(RequestManager glide, ImageView view, ImageView crossfadeView, Object art, int duration, float alpha, BitmapTransformation transformation) {
        // The view shown now is the more opaque one; the new art goes into the other.
        ImageView shown = view.getAlpha() >= crossfadeView.getAlpha() ? view : crossfadeView;
        // When both alphas are equal, view counts as shown. For example, view at 1.0 and
        // crossfadeView at 0.0 send the new art into crossfadeView; once the two have swapped
        // alphas, the next call goes back into view.
        ImageView hidden = shown == view ? crossfadeView : view;

        // Only the latest request may crossfade: AlbumArtListener drops a result whose view has
        // lost this tag.
        shown.setTag(R.integer.albumArtCrossfadeId, null);
        // The tag holds the requested art object itself, so each new call replaces the hidden
        // view's tag and clears the shown one's.
        hidden.setTag(R.integer.albumArtCrossfadeId, art);

        // dontAnimate turns off Glide's own fade, so the hidden view changes its image without an
        // extra animation.
        DrawableRequestBuilder request = glide.load(art).dontAnimate();
        if (transformation != null) {
            request = request.transform(transformation);
        }
        // This method never changes either view's alpha. The duration and alpha only reach the
        // views through AlbumArtListener once Glide reports the result.
        request.listener(new AlbumArtListener(hidden, shown, hidden, true, duration, alpha)).into(hidden);
    }

    /**
     * Fades the placeholder (the old art) out and the overlay (the new art) in to alpha, or sets
     * both at once when crossfade is false.
     */
    public static void crossfadeViews(ImageView placeholderView, ImageView overlayView, boolean crossfade, int duration, float alpha) {
        // The two ViewPropertyAnimators start together and run in parallel over the same duration.
        if (crossfade) {
            placeholderView.animate().alpha(0.0f).setDuration(duration).start();
            overlayView.animate().alpha(alpha).setDuration(duration).start();
        } else {
            placeholderView.setAlpha(0.0f);
            overlayView.setAlpha(alpha);
        }
    }

    /**
     * Turns the toolbar indicator into the back arrow (toArrow) or back into the menu bars.
     */
    public static void animateIndicator(FloatTarget indicator, boolean toArrow, int duration) {
        // The indicator's value runs over the whole range, 0 to 1 toward the arrow or 1 to 0 back,
        // whatever its current value is.
        ValueAnimator animator = toArrow ? ValueAnimator.ofFloat(0.0f, 1.0f) : ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.addUpdateListener(new FloatUpdateListener(indicator));
        animator.setDuration(duration);
        animator.start();
    }
}
