/*
 * Builds slider drawables for six placeholder ids: two SliderCompDrawable variants and four
 * SliderControlDrawable states, each made from the display metrics and the colorTheme passed in.
 * Any other id gives null.
 */
package prirelor.gmmp.theme.accent;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.caldelix.holoaccent.c_2;
import com.caldelix.holoaccent.f;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.drawable.SliderCompDrawable;
import prirelor.gmmp.drawable.SliderControlDrawable;
import prirelor.gmmp.drawable.SliderControlState;

public class SliderDrawableFactory implements f {
    @Override
    public Drawable a(Resources resources, c_2 colorTheme, int resId) {
        // Case labels need compile-time constants, so this switch compiles only while the
        // R.drawable fields are final.
        switch (resId) {
            case R.drawable.gm__slider_comp_primary_ref:
                return new SliderCompDrawable(resources.getDisplayMetrics(), colorTheme);
            case R.drawable.gm__slider_comp_secondary_ref:
                // The secondary variant differs from the primary only by the extra 0x4D argument.
                return new SliderCompDrawable(resources.getDisplayMetrics(), colorTheme, 0x4D);
            case R.drawable.gm__slider_control_disabled_ref:
                // Each control id maps one-to-one to the SliderControlState of the same name, and
                // a new drawable is built on every call.
                return new SliderControlDrawable(
                        resources.getDisplayMetrics(), colorTheme, SliderControlState.DISABLED);
            case R.drawable.gm__slider_control_focused_ref:
                return new SliderControlDrawable(
                        resources.getDisplayMetrics(), colorTheme, SliderControlState.FOCUSED);
            case R.drawable.gm__slider_control_normal_ref:
                return new SliderControlDrawable(
                        resources.getDisplayMetrics(), colorTheme, SliderControlState.NORMAL);
            case R.drawable.gm__slider_control_pressed_ref:
                return new SliderControlDrawable(
                        resources.getDisplayMetrics(), colorTheme, SliderControlState.PRESSED);
        }

        return null;
    }
}
