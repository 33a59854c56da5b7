/*
 * Builds UnderlineDrawable instances for two placeholder ids, passing 1.5 or 6.0 to match the
 * number in each resource name along with the a field of colorTheme; other ids return null.
 */
package prirelor.gmmp.theme.accent;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.caldelix.holoaccent.c_2;
import com.caldelix.holoaccent.f;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.drawable.UnderlineDrawable;

public class UnderlineDrawableFactory implements f {
    @Override
    public Drawable a(Resources resources, c_2 colorTheme, int resId) {
        if (resId == R.drawable.gm__vert_underline_1_5_ref) {
            return new UnderlineDrawable(resources, colorTheme.a, 1.5f, false);
        } else if (resId == R.drawable.gm__vert_underline_6_ref) {
            return new UnderlineDrawable(resources, colorTheme.a, 6.0f, false);
        }
        return null;
    }
}
