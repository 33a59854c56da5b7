/*
 * Stand-in for the tab strip the app was built with: PagerSlidingTabStrip (com.astuetz) with a tab
 * reselect listener, which the served PagerSlidingTabStrip 1.0.1 lacks. It extends the served strip
 * and adds setTabReselectedListener.
 */
package com.astuetz;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerSlidingTabStrip 1.0.1 plus the tab reselect listener the app sets (setTabReselectedListener):
 * a tab tap selects its page as before, and a tap on the page already shown also tells the listener.
 */
public class ReselectTabStrip extends PagerSlidingTabStrip {
    private ViewPager pager;
    private d tabReselectedListener;

    public ReselectTabStrip(Context context) {
        super(context);
    }

    public ReselectTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReselectTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTabReselectedListener(d listener) {
        tabReselectedListener = listener;
    }

    @Override
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        super.setViewPager(pager);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (pager == null) {
            return;
        }

        // The tabs are rebuilt here, so each one gets the click that also reports a reselect.
        ViewGroup tabs = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            final int position = i;
            tabs.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager.getCurrentItem() == position && tabReselectedListener != null) {
                        tabReselectedListener.a(position);
                    }
                    pager.setCurrentItem(position);
                }
            });
        }
    }
}
