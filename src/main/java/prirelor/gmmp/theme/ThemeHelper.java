/*
 * Static shortcuts over the ThemeManager singleton. The accent adapter builders pair the current
 * theme's accent colour with one of the two accent callbacks, and the inflation and menu helpers
 * delegate to ThemeManager. The drawable helpers resolve theme attributes or tint drawables with
 * SRC_IN.
 */
package prirelor.gmmp.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

public class ThemeHelper {

    public static com.caldelix.holoaccent.a_2 createAccentAdapter(Context context) {
        Theme theme = prirelor.gmmp.theme.ThemeManager.getInstance().getTheme();
        // The primary colour is passed as AccentStyleCallback's themeStyle, so a primary colour of
        // 0 skips its HoloActionBarFactory.
        int primaryColor = theme.getPrimaryColor();
        return new com.caldelix.holoaccent.a_2(theme.getAccentColor(), 0, 0, new AccentStyleCallback(primaryColor, context));
    }

    public static com.caldelix.holoaccent.a_2 createDefaultAccentAdapter(Context context) {
        Theme theme = prirelor.gmmp.theme.ThemeManager.getInstance().getTheme();
        return new com.caldelix.holoaccent.a_2(theme.getAccentColor(), 0, 0, new AccentDefaultCallback(context));
    }

    public static View inflate(Context context, int resid, ViewGroup parent, boolean attach) {
        return prirelor.gmmp.theme.ThemeManager.getInstance().inflateThemed(context, resid, parent, attach);
    }

    public static View inflateLayout(Context context, int resid, ViewGroup parent, boolean attach) {
        return prirelor.gmmp.theme.ThemeManager.getInstance().inflateWithFitting(context, resid, parent, attach);
    }

    /* Map a layout resource based on current theme */
    public static int mapResource(int layoutId) {
        return prirelor.gmmp.theme.ThemeManager.getInstance().getThemeColor(layoutId);
    }

    /* Helper to inflate menu */
    public static void inflateMenu(Menu menu, MenuInflater menuInflater, int resId) {
        prirelor.gmmp.theme.ThemeManager.getInstance().inflateMenu(menu, menuInflater, resId);
    }

    public static Drawable getThemeDrawable(Context context, int attr) {
        // Try to fetch drawable from theme attribute
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{ attr });
        // Reads the resource id that the attribute points to in the context's theme. An unset
        // attribute yields 0, for which getDrawable throws Resources.NotFoundException.
        int attributeResourceId = a.getResourceId(0, 0);
        Drawable d = context.getResources().getDrawable(attributeResourceId);
        // The TypedArray is recycled only after the id is read, because its values are no longer
        // valid after recycle.
        a.recycle();
        return d;
    }

    public static void tintButton(ImageButton btn, boolean enabled) {
        Theme theme = ThemeManager.getInstance().getTheme();
        if(theme != null) {
            // Buttons use tint type 1, the icon-button tint; nothing happens when no theme is
            // loaded.
            btn.setImageDrawable(theme.tintDrawable(1, btn.getDrawable(), enabled));
        }
    }

    public static void tintSeekBar(SeekBar seekbar) {

        Theme theme = ThemeManager.getInstance().getTheme();

        // Material themes are skipped; for other themes, the thumb and progress drawables both
        // take the accent colour.
        if(!theme.isMaterial()) {
            seekbar.setThumb(tintDrawable(seekbar.getThumb(), theme.getAccentColor()));
            seekbar.setProgressDrawable(tintDrawable(seekbar.getProgressDrawable(), theme.getAccentColor()));
        }

    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        if(drawable != null) {
            // mutate keeps the filter from reaching other drawables that share this one's state; a
            // null drawable is returned unchanged.
            drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

}
