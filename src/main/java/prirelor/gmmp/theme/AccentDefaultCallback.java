/*
 * Implements b_2's a(d_2) by registering, on the given registry, an IconDrawableFactory built on
 * the application context and then a SliderDrawableFactory.
 */
package prirelor.gmmp.theme;

import android.content.Context;

import com.caldelix.holoaccent.d_2;

final class AccentDefaultCallback implements com.caldelix.holoaccent.b_2 {

    final Context context;

    AccentDefaultCallback(Context context) {
        this.context = context;
    }

    @Override
    public void a(d_2 registry) {

        registry.a(new prirelor.gmmp.theme.accent.IconDrawableFactory(context.getApplicationContext()));

        registry.a(new prirelor.gmmp.theme.accent.SliderDrawableFactory());

    }
}
