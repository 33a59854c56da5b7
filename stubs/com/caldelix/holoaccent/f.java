/*
 * Stand-in for HoloAccent 1.1 (negusoft), com.negusoft.holoaccent.AccentResources.Interceptor,
 * under the short name the app's code uses.
 */
package com.caldelix.holoaccent;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Supplies the drawable for a resource id in the accent colour, or null to leave the id to the
 * next interceptor and finally to the plain resources.
 */
public interface f {
    Drawable a(Resources resources, c_2 palette, int resId);
}
