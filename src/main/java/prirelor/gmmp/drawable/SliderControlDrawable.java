/*
 * Paints a slider thumb centred in its bounds, with the look chosen by a state fixed at
 * construction. The colour is picked once in the constructor. Each draw resets colour and style,
 * then adds a halo or ring before the centre dot. The intrinsic size is a 32dp square, which
 * matches the 16dp halo radius, so the pressed halo fills it exactly.
 */
package prirelor.gmmp.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.caldelix.holoaccent.c_2;

/**
 * A slider's thumb for one state: a dot in the accent colour, with a translucent halo when pressed,
 * a ring when focused, and grey when disabled.
 */
public class SliderControlDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SliderControlState state;
    private final int size;
    private final float density;
    private final int color;

    public SliderControlDrawable(DisplayMetrics metrics, c_2 palette, SliderControlState state) {
        this.state = state;
        this.density = metrics.density;
        // The cast truncates; for example, density 1.3 gives 41.6, which becomes 41px.
        this.size = (int) (32 * density);
        this.color = state == SliderControlState.DISABLED ? Color.GRAY : palette.a;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // Colour and style are set again on every draw, because the pressed and focused branches
        // change alpha and style on the shared paint.
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        if (state == SliderControlState.PRESSED) {
            // 0x4D of 0xFF is about 30% opacity. Alpha goes back to full before the centre dot so
            // that the dot stays solid.
            paint.setAlpha(0x4D);
            canvas.drawCircle(cx, cy, 16 * density, paint);
            paint.setAlpha(0xFF);
        } else if (state == SliderControlState.FOCUSED) {
            // The ring is a 2dp stroke at a 12dp radius. Style returns to FILL afterwards so that
            // the centre dot is filled.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            canvas.drawCircle(cx, cy, 12 * density, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        // Drawn last in every state so that the 6dp dot sits on top of the halo or ring.
        canvas.drawCircle(cx, cy, 6 * density, paint);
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
