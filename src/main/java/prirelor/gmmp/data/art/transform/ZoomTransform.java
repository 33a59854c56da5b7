/*
 * Glide bitmap transformation that fills the target either by zooming into the center of the
 * source or by a plain center crop, drawing into a bitmap taken from the pool. transform chooses
 * the mode and gives the pooled bitmap back when it is not the result; zoom does the drawing and
 * can also be called on its own.
 */
package prirelor.gmmp.data.art.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class ZoomTransform extends BitmapTransformation {
    public ZoomTransform(BitmapPool pool) {
        super(pool);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        Bitmap result;
        // pool.get may return null, in which case zoom creates a bitmap of the target size itself.
        Bitmap squared = pool.get(outWidth, outHeight, toTransform.getConfig());
        // Zoom into tall sources shown in a portrait target, center crop otherwise
        if (((float) toTransform.getHeight() / (float) toTransform.getWidth()) > 0.75f &&
                outHeight > outWidth) {
            // Example: a 500x500 source (ratio 1.0) in a 300x600 target is zoomed, while a
            // 1000x500 source (ratio 0.5) is center cropped.
            result = ZoomTransform.zoom(squared, toTransform, outWidth, outHeight);
        } else {
            result = TransformationUtils.centerCrop(squared, toTransform, outWidth, outHeight);
        }

        // squared is recycled only when it was not returned as the result and pool.put(squared)
        // returns false.
        if (squared != null && squared != result && !pool.put(squared)) {
            squared.recycle();
        }

        return result;
    }

    public static Bitmap zoom(Bitmap recycled, Bitmap toCrop, int width, int height) {

        if (toCrop == null) {
            return null;
        }

        final float cropMagnification = 0.6f;

        // The source window is 0.6 of the source height tall and as wide as the target's aspect
        // needs, centered; for a 500x500 source and a 300x600 target it is (175, 100, 325, 400).
        float magnification = (float) toCrop.getHeight() * cropMagnification;

        float rx = (float) toCrop.getWidth() / 2;
        float ry = (float) toCrop.getHeight() / 2;

        Rect dstRect = new Rect(0, 0, width - 1, height - 1);
        Rect srcRect = new Rect((int) (rx - magnification * ((float) width / height) / 2), (int) (ry - magnification / 2), (int) (rx + magnification * ((float) width / height) / 2), (int) (ry + magnification / 2));

        if (recycled == null) {
            // A source with no config falls back to ARGB_8888.
            recycled = Bitmap.createBitmap(width, height, toCrop.getConfig() == null ? Bitmap.Config.ARGB_8888 : toCrop.getConfig());
        }

        Canvas canvas = new Canvas(recycled);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(toCrop, srcRect, dstRect, paint);

        return recycled;
    }

    @Override
    public String getId() {
        return "ZoomTransform.prirelor.gmmp.data.art.transform";
    }
}
