/*
 * Adapts the support library's drawer arrow to FloatTarget, so an animator calling setValue with
 * values from 0 to 1 morphs the icon; each value goes straight to setProgress.
 */
package prirelor.gmmp.drawable;

import android.app.Activity;
import android.content.Context;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;

import prirelor.gmmp.animation.FloatTarget;

/**
 * The toolbar's navigation icon: the menu bars at progress 0, the back arrow at progress 1. Its
 * colours come from the toolbar's context.
 */
public class MenuIndicatorDrawable extends DrawerArrowDrawable implements FloatTarget {
    public MenuIndicatorDrawable(Activity activity, Context toolbarContext) {
        super(toolbarContext);
    }

    @Override
    public void setValue(float value) {
        setProgress(value);
    }
}
