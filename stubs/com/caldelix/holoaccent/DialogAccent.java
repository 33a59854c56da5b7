/*
 * Part of the HoloAccent 1.1 (negusoft) stand-in: the library tints a shown dialog's title
 * divider with the accent colour.
 */
package com.caldelix.holoaccent;

import android.app.Dialog;
import android.view.View;

/**
 * Colours the title divider of a shown platform dialog in the context's accent colour, when the
 * dialog has one and the context has accent resources.
 */
public class DialogAccent {
    public static void apply(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        c_2 palette = a_2.a(dialog.getContext());
        int dividerId = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
        if (palette != null && dividerId != 0) {
            View divider = dialog.getWindow().getDecorView().findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(palette.a);
            }
        }
    }
}
