/*
 * Stand-in for the app's styled tab indicator in ViewPagerIndicator's package, which the served
 * ViewPagerIndicator lacks: its TabPageIndicator with tabs styled by a theme attribute.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The app's horizontal tab indicator: ViewPagerIndicator's TabPageIndicator whose tabs take the
 * background of a style given by a theme attribute, and, in mode 1, wrap their titles instead of
 * sharing the width equally.
 */
public class StyledTabPageIndicator extends TabPageIndicator {
    private final int mode;
    private int styleAttr;

    public StyledTabPageIndicator(Context context, AttributeSet attrs, int mode) {
        super(context, attrs);
        this.mode = mode;
    }

    /**
     * Takes the tabs' background from the style the theme attribute points at.
     */
    public void setBackgroundStyle(int attr) {
        styleAttr = attr;
        styleTabs();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        styleTabs();
    }

    private void styleTabs() {
        ViewGroup tabLayout = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            if (styleAttr != 0) {
                TypedArray a = getContext().obtainStyledAttributes(null,
                        new int[]{android.R.attr.background}, styleAttr, 0);
                if (a.hasValue(0)) {
                    tab.setBackground(a.getDrawable(0));
                }
                a.recycle();
            }
            if (mode == 1) {
                tab.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }
}
