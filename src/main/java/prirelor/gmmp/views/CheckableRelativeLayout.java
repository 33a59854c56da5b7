/*
 * Implements Checkable with one boolean and, while it is set, fills the canvas with a color taken
 * from the resolved accent before the children draw. setChecked and toggle both call invalidate()
 * so the fill appears or clears.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.caldelix.holoaccent.a_2;
import com.caldelix.holoaccent.c_2;

/**
 * A checkable RelativeLayout that draws a translucent accent color while checked.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private boolean checked = false;

    private final c_2 accent;

    public CheckableRelativeLayout(Context context) {
        super(context);
        accent = resolveAccent(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        accent = resolveAccent(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        accent = resolveAccent(context);
    }

    /**
     * Falls back to the platform holo_blue_light color when a_2.a returns null, so accent is
     * non-null after every constructor.
     */
    private c_2 resolveAccent(Context context) {
        c_2 accentColor = a_2.a(context);
        if (accentColor == null) {
            int color = context.getResources().getColor(android.R.color.holo_blue_light);
            accentColor = new c_2(color);
        }
        return accentColor;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (checked) {
            canvas.drawColor(accent.a(0x88));
        }
        // Children draw after the fill, so it sits beneath them.
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Needed because the fill is only applied in dispatchDraw.
        invalidate();
    }

    @Override
    public void toggle() {
        checked = !checked;
        invalidate();
    }
}
