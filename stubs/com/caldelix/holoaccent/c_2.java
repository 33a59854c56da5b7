/*
 * Stand-in for HoloAccent 1.1 (negusoft), com.negusoft.holoaccent.AccentPalette, under the short
 * name the app's code uses. HoloAccent is not served by Maven Central.
 */
package com.caldelix.holoaccent;

import android.graphics.Color;

/**
 * The accent colour a theme's drawables are tinted with.
 */
public class c_2 {
    /** The accent colour. */
    public final int a;

    public c_2(int accentColor) {
        this.a = accentColor;
    }

    /** The accent colour with the given alpha (0..255). */
    public int a(int alpha) {
        return Color.argb(alpha, Color.red(a), Color.green(a), Color.blue(a));
    }
}
