/*
 * Draws a horizontal bar of fixed 3dp thickness, centred vertically in the bounds and spanning
 * their full width. The colour comes from palette.a and the alpha from the constructor. setAlpha
 * and setColorFilter change the one shared paint and redraw.
 */
package prirelor.gmmp.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.caldelix.holoaccent.c_2;

/**
 * A slider's track: a 3dp line across the middle of the bounds in the accent colour, at the given
 * alpha (opaque by default).
 */
public class SliderCompDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;

    public SliderCompDrawable(DisplayMetrics metrics, c_2 palette) {
        this(metrics, palette, 0xFF);
    }

    public SliderCompDrawable(DisplayMetrics metrics, c_2 palette, int alpha) {
        // Converted from dp to pixels once; for example, density 2 gives a 6px bar.
        lineHeight = 3 * metrics.density;
        paint.setColor(palette.a);
        paint.setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Example: bounds from top 0 to bottom 40 with a 6px bar give top 17, so the bar spans 17
        // to 23.
        float top = bounds.exactCenterY() - lineHeight / 2;
        canvas.drawRect(bounds.left, top, bounds.right, top + lineHeight, paint);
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
        // Reported as translucent because any alpha below 0xFF, and the anti-aliased edges, let
        // what lies beneath show through.
        return PixelFormat.TRANSLUCENT;
    }
}
