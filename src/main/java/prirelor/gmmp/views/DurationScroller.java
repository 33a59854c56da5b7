/*
 * A Scroller whose scrolls all run for one configurable duration, 1000 ms unless setDuration
 * changes it.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
    private int duration = 1000;

    public DurationScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dX, int dY) {
        super.startScroll(startX, startY, dX, dY, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dX, int dY, int duration) {
        super.startScroll(startX, startY, dX, dY, this.duration);
    }

    public int getScrollDuration() {
        return this.duration;
    }

    /**
     * Affects only scrolls started after the call.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
