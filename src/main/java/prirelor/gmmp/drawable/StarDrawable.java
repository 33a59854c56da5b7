/*
 * Draws a rating star whose outline is always stroked and whose fill is clipped to a left fraction
 * of the bounds. The star path is rebuilt only in onBoundsChange and reused by every draw. setFill
 * only stores the fraction and invalidates. Both paints share one colour and receive alpha and
 * colour filter changes together.
 */
package prirelor.gmmp.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A five-pointed rating star in the theme's accent colour: the left part given by setFill
 * (0, 0.5 or 1) is filled, the whole star is outlined.
 */
public class StarDrawable extends Drawable {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int size;
    private float fill;

    public StarDrawable(Context context) {
        // If the theme does not define colorAccent, getColor returns the literal opaque fallback.
        // recycle must come after the read, because it hands the TypedArray back for reuse.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = a.getColor(0, 0xFFFFA000);
        a.recycle();
        float density = context.getResources().getDisplayMetrics().density;
        // A 24dp square intrinsic size; at density 2 that is 48px.
        size = (int) (24 * density);
        fillPaint.setColor(color);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        // A stroke width of 1dp, straddling the path edge.
        strokePaint.setStrokeWidth(density);
    }

    public void setFill(float fill) {
        // No range check is made. A value of 0 or below skips the fill, and a value above 1 only
        // widens the clip past the bounds, which fills the whole star.
        this.fill = fill;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        path.reset();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // The radius comes from the shorter side, so the star stays inside non-square bounds.
        float outer = Math.min(bounds.width(), bounds.height()) / 2f;
        // Inner vertices sit at 40% of the outer radius, which sets how deep the notches between
        // the points are.
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Ten vertices 36 degrees apart. The first is at -90 degrees, so it points straight
            // up. Even indices use the outer radius and odd ones the inner, alternating tip and
            // notch.
            double angle = Math.PI * i / 5 - Math.PI / 2;
            float r = (i % 2 == 0) ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (fill > 0) {
            canvas.save();
            // Example: bounds with left 0, width 48 and fill 0.5 clip at x = 24, so only the left
            // half of the star is filled.
            canvas.clipRect(bounds.left, bounds.top, bounds.left + bounds.width() * fill, bounds.bottom);
            canvas.drawPath(path, fillPaint);
            canvas.restore();
        }
        // The outline is drawn after the fill and outside the clip, so the whole star edge shows
        // over filled and empty parts alike.
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
