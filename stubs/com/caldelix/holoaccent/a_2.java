/*
 * Stand-in for HoloAccent 1.1 (negusoft), com.negusoft.holoaccent.AccentHelper, under the short
 * name the app's code uses.
 */
package com.caldelix.holoaccent;

import android.content.Context;
import android.content.res.Resources;

/**
 * Makes an activity's accent resources: built once from the first Resources it wraps, with the
 * app's interceptors added through the init listener.
 */
public class a_2 {
    private final c_2 palette;
    private final b_2 initListener;
    private d_2 resources;

    /**
     * The two extra colours of the library (dark and background accent) are not used here.
     */
    public a_2(int accentColor, int accentColorDark, int accentColorBackground, b_2 initListener) {
        this.palette = new c_2(accentColor);
        this.initListener = initListener;
    }

    /** The accent resources wrapping res. */
    public Resources a(Context context, Resources res) {
        if (resources == null) {
            resources = new d_2(res, palette);
            if (initListener != null) {
                initListener.a(resources);
            }
        }
        return resources;
    }

    /** The accent palette of the context's resources, null when they are not accent resources. */
    public static c_2 a(Context context) {
        Resources res = context.getResources();
        return res instanceof d_2 ? ((d_2) res).palette : null;
    }
}
