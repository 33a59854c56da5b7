/*
 * Supplies the action bar background in the given accent colour: a builds one for the
 * ha__ab_background_reference id and returns null for any other id.
 */
package prirelor.gmmp.theme.accent;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.caldelix.holoaccent.b.a_2;
import com.caldelix.holoaccent.c_2;
import com.caldelix.holoaccent.f;

import prirelor.gmmp.classic.R;

public class HoloActionBarFactory implements f {

    private int accentColor;

    public HoloActionBarFactory(int color) {
        this.accentColor = color;
    }

    @Override
    public Drawable a(Resources resources, c_2 colorTheme, int resId) {
        if (resId == R.drawable.ha__ab_background_reference) {
            return new a_2(resources, accentColor, 0, 0.0F, false);
        }

        return null;
    }

}
