/*
 * Animatable Float property over a DrawShadowFrameLayout's shadowAlpha, so an animator can fade
 * the shadow through get and set.
 */
package prirelor.gmmp.views;

import android.support.v4.view.ViewCompat;
import android.util.Property;

final class ShadowProperty extends Property<DrawShadowFrameLayout, Float> {
    ShadowProperty(Class<Float> type, String name) {
        super(type, name);
    }

    @Override
    public Float get(DrawShadowFrameLayout object) {
        return getShadow(object);
    }

    @Override
    public void set(DrawShadowFrameLayout object,
            Float value) {
        setShadow(object, value);
    }

    public void setShadow(DrawShadowFrameLayout frameLayout, Float alpha) {
        frameLayout.shadowAlpha = alpha;
        // Setting the field alone doesn't repaint, so a redraw is requested for the next animation
        // frame.
        ViewCompat.postInvalidateOnAnimation(frameLayout);
    }

    public Float getShadow(DrawShadowFrameLayout frameLayout) {
        return frameLayout.shadowAlpha;
    }
}
