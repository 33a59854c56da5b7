/*
 * Draws an optional shadow drawable over the frame's children, read from styled attributes, with
 * bounds spanning the full width from a settable top offset to the bottom. onSizeChanged and
 * setShadowTopOffset both recompute the bounds from the stored width, height and offset. draw()
 * paints the shadow after the normal pass and applies shadowAlpha only when the drawable is a
 * nine-patch.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Property;
import android.widget.FrameLayout;

import prirelor.gmmp.misc.Styleables;

public class DrawShadowFrameLayout extends FrameLayout {
    private int height;
    float shadowAlpha = 1;
    private Drawable shadow;
    private int shadowTopOffset;
    private boolean shadowVisible;
    private NinePatchDrawable ninePatchShadow;
    private static Property shadowAlphaProperty = new ShadowProperty(Float.class, "shadowAlpha");
    private int width;

    public DrawShadowFrameLayout(Context context) {
        this(context, null);
    }

    public DrawShadowFrameLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DrawShadowFrameLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Attribute index 0 holds the shadow drawable and index 1 its visibility, which defaults
        // to true.
        int[] styleable = Styleables.DrawShadowFrameLayout;
        TypedArray array = context.obtainStyledAttributes(attributeSet, styleable, 0, 0);
        this.shadow = array.getDrawable(0);
        if (this.shadow != null) {
            this.shadow.setCallback(this);
            if (this.shadow instanceof NinePatchDrawable) {
                this.ninePatchShadow = (NinePatchDrawable) this.shadow;
            }
        }
        this.shadowVisible = array.getBoolean(1, true);
        // Skips the view's own drawing when there is no shadow to show; setShadowTopOffset does
        // not change this.
        setWillNotDraw(!this.shadowVisible || this.shadow == null);
        array.recycle();
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        this.width = newWidth;
        this.height = newHeight;
        updateShadowBounds();
    }

    private void updateShadowBounds() {
        if (this.shadow != null) {
            // Example: a 300×200 view with offset 40 gives bounds (0, 40, 300, 200); before the
            // first size change, width and height are 0.
            this.shadow.setBounds(0, this.shadowTopOffset, this.width, this.height);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (this.shadow != null && this.shadowVisible) {
            if (this.ninePatchShadow != null) {
                // A shadowAlpha of 0.5 becomes (int) 127.5 = 127.
                this.ninePatchShadow.getPaint().setAlpha((int) (this.shadowAlpha * 255.0f));
            }
            this.shadow.draw(canvas);
        }
    }

    public void setShadowTopOffset(int offset) {
        this.shadowTopOffset = offset;
        updateShadowBounds();
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
