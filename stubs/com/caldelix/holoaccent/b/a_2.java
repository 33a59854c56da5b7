/*
 * Stand-in for HoloAccent 1.1 (negusoft), com.negusoft.holoaccent.drawable.ActionBarBackgroundDrawable,
 * under the short name the app's code uses.
 */
package com.caldelix.holoaccent.b;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The Holo action bar background: the background colour with an accent-coloured line along the
 * bottom, or all in the accent colour when solid.
 */
public class a_2 extends Drawable {
    private static final float DEFAULT_LINE_DP = 3.0f;

    private final Paint linePaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final float lineHeight;
    private final boolean solid;

    /**
     * @param color          the accent colour
     * @param backgroundColor drawn above the line (0 leaves it transparent)
     * @param lineWidthDp    height of the line; 0 or less gives the default 3dp
     * @param solid          fill the whole bar with the accent colour
     */
    public a_2(Resources res, int color, int backgroundColor, float lineWidthDp, boolean solid) {
        linePaint.setColor(color);
        backgroundPaint.setColor(backgroundColor);
        this.lineHeight = (lineWidthDp > 0 ? lineWidthDp : DEFAULT_LINE_DP) * res.getDisplayMetrics().density;
        this.solid = solid;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (solid) {
            canvas.drawRect(bounds, linePaint);
            return;
        }
        canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom - lineHeight, backgroundPaint);
        canvas.drawRect(bounds.left, bounds.bottom - lineHeight, bounds.right, bounds.bottom, linePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        linePaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        linePaint.setColorFilter(colorFilter);
        backgroundPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
