package prirelor.gmmp.misc;

import prirelor.gmmp.classic.R;

/**
 * Attribute sets of the app's custom views, in the index order their constructors read them
 * (declared in res/values/attrs.xml).
 */
public final class Styleables {

    /** 0 defaultValue, 1 scale, 2 max, 3 min, 4 divisor, 5 floatMode, 6 unit. */
    public static final int[] SeekBarPreference = {
            android.R.attr.defaultValue,
            R.attr.scale,
            R.attr.max,
            R.attr.min,
            R.attr.divisor,
            R.attr.floatMode,
            R.attr.unit,
    };

    /** 0 shadowDrawable, 1 shadowVisible. */
    public static final int[] DrawShadowFrameLayout = {
            R.attr.shadowDrawable,
            R.attr.shadowVisible,
    };
}
