/*
 * Fills a full-width strip of fixed pixel height along one edge of its bounds. The dp height is
 * converted once in the constructor, and the top flag picks whether the strip hugs the top or the
 * bottom edge. setAlpha and setColorFilter act on the single paint and redraw.
 */
package prirelor.gmmp.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A line of the given height in dp along the bottom edge of the bounds (the top edge when top is
 * set), in the given colour.
 */
public class UnderlineDrawable extends Drawable {
    private final Paint paint = new Paint();
    private final float height;
    private final boolean top;

    public UnderlineDrawable(Resources res, int color, float heightDp, boolean top) {
        // Example: 2dp at density 1.5 gives a 3px strip.
        this.height = heightDp * res.getDisplayMetrics().density;
        this.top = top;
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (top) {
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.top + height, paint);
        } else {
            // The strip ends exactly at bounds.bottom and grows upward by height pixels; with
            // bounds 40px tall and a 3px strip, it covers 37 to 40.
            canvas.drawRect(bounds.left, bounds.bottom - height, bounds.right, bounds.bottom, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
