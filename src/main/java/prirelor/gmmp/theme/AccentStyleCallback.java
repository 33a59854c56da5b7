/*
 * Implements b_2's a(d_2) by registering a HoloActionBarFactory only when themeStyle is non-zero,
 * then an UnderlineDrawableFactory and an IconDrawableFactory on the application context.
 * ThemeHelper passes the primary colour in as themeStyle.
 */
package prirelor.gmmp.theme;

import android.content.Context;

import com.caldelix.holoaccent.d_2;

final class AccentStyleCallback implements com.caldelix.holoaccent.b_2 {

    final int themeStyle;
    final Context context;

    AccentStyleCallback(int themeStyle, Context context) {
        this.themeStyle = themeStyle;
        this.context = context;
    }

    @Override
    public void a(d_2 registry) {

        if(themeStyle != 0) {
            registry.a(new prirelor.gmmp.theme.accent.HoloActionBarFactory(themeStyle));
        }

        registry.a(new prirelor.gmmp.theme.accent.UnderlineDrawableFactory());

        registry.a(new prirelor.gmmp.theme.accent.IconDrawableFactory(context.getApplicationContext()));

    }
}
