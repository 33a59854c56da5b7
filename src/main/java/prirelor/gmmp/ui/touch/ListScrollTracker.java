/*
 * Turns each list scroll callback into a BooleanPostEvent. onScroll reduces movement of the first
 * visible row to a direction step, and applyScrollDelta accumulates the steps and posts the
 * result.
 */
package prirelor.gmmp.ui.touch;

import android.widget.AbsListView;

import prirelor.gmmp.events.BooleanPostEvent;

public class ListScrollTracker
{
    private int accumulated;
    private int edgeIndex;
    private int lastFirstVisible;
    private int maxDelta;

    private void applyScrollDelta(int index, int delta)
    {
        // Clamping to plus or minus maxDelta bounds the Integer.MIN_VALUE and MAX_VALUE steps from
        // onScroll before they are added.
        if (delta > maxDelta)
        {
            delta = maxDelta;
        }
        else if (delta < -maxDelta)
        {
            delta = -maxDelta;
        }

        // a change of direction restarts the accumulation
        if (Math.signum(delta) * Math.signum(accumulated) < 0.0F)
        {
            accumulated = delta;
        }
        else
        {
            accumulated += delta;
        }

        BooleanPostEvent.post(index < edgeIndex || accumulated <= -maxDelta);
    }

    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount)
    {
        int i = 0;

        int index;

        // Past row 3, Integer.MAX_VALUE makes index < edgeIndex false for every edgeIndex, so only
        // the accumulated test can post true.
        if (firstVisible <= 3)
        {
            index = 0;
        }
        else
        {
            index = 0x7fffffff;
        }

        // Moving toward earlier rows gives MIN_VALUE, later rows MAX_VALUE, and no change 0.
        // lastFirstVisible starts at 0, so a first call at a later row counts as moving later.
        if (lastFirstVisible - firstVisible > 0)
        {
            i = 0x80000000;
        }
        else
        {
            if (lastFirstVisible != firstVisible)
            {
                i = 0x7fffffff;
            }
        }

        applyScrollDelta(index, i);
        lastFirstVisible = firstVisible;
    }
}
