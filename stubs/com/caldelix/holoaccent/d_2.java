/*
 * Stand-in for HoloAccent 1.1 (negusoft), com.negusoft.holoaccent.AccentResources, under the
 * short name the app's code uses.
 */
package com.caldelix.holoaccent;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Resources that ask their interceptors first for each drawable, so reference ids (the "_ref"
 * drawables) come out in the accent colour.
 */
public class d_2 extends Resources {
    final c_2 palette;
    private final ArrayList<f> interceptors = new ArrayList<>();

    public d_2(Resources base, c_2 palette) {
        // Built on the base's class loader and implementation (as the framework builds its own
        // Resources), so drawables named by class, e.g. the progress bars', load with the app's
        // classes.
        super(base.getClassLoader());
        setImpl(base.getImpl());
        this.palette = palette;
    }

    /** Adds an interceptor; the ones added first are asked first. */
    public void a(f interceptor) {
        interceptors.add(interceptor);
    }

    private Drawable intercept(int id) {
        for (f interceptor : interceptors) {
            Drawable drawable = interceptor.a(this, palette, id);
            if (drawable != null) {
                return drawable;
            }
        }
        return null;
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        Drawable drawable = intercept(id);
        return drawable != null ? drawable : super.getDrawable(id);
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
        Drawable drawable = intercept(id);
        return drawable != null ? drawable : super.getDrawable(id, theme);
    }
}
