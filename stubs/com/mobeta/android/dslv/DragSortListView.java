/*
 * Stand-in for DragSortListView 0.6.1 (com.mobeta.android.dslv, bauerca), which is not served:
 * a ListView whose rows are dragged to a new place (DropListener.drop(from, to)) and swiped
 * sideways to be removed (RemoveListener.remove(which)). Only the members the app calls. A drag
 * starts on the row's view with the id given by the layout attribute drag_handle_id (the whole row
 * when none is given), while drag is enabled; a swipe over a third of the width removes the row
 * when a RemoveListener is set. DragScrollProfile is kept for the callers; this list does not
 * auto-scroll while dragging.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public interface DragScrollProfile {
        float getSpeed(float w, long t);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private boolean dragEnabled = true;
    private int dragHandleId;
    private final int touchSlop;

    private int downPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private boolean onHandle;
    /** 0 none, 1 dragging, 2 swiping */
    private int mode;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("drag_handle_id".equals(attrs.getAttributeName(i))) {
                    dragHandleId = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setDragScrollProfile(DragScrollProfile profile) {
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (track(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (track(ev) || mode != 0) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Follows one gesture; true while it is a drag or a swipe this list handles. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = 0;
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                onHandle = downPosition != INVALID_POSITION && isOnHandle(downPosition, (int) downX, (int) downY);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mode == 0 && downPosition != INVALID_POSITION) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    if (dy > touchSlop && dy >= dx && dragEnabled && onHandle && dropListener != null) {
                        // No floating copy of the row follows the finger, and the other rows do
                        // not shift while dragging; the list changes only when drop is called.
                        // DragSortListView draws the row floating under the finger during a drag.
                        mode = 1;
                    } else if (dx > touchSlop && dx > dy && removeListener != null) {
                        // Swipe removal turns on whenever a RemoveListener is set, whereas
                        // DragSortListView removes rows only when its remove_enabled attribute is
                        // true.
                        mode = 2;
                    }
                }
                return mode != 0;
            case MotionEvent.ACTION_UP:
                int done = mode;
                mode = 0;
                if (done == 1) {
                    int to = pointToPosition((int) downX, (int) ev.getY());
                    if (to == INVALID_POSITION) {
                        to = ev.getY() < downY ? getFirstVisiblePosition() : getLastVisiblePosition();
                    }
                    int from = downPosition - getHeaderViewsCount();
                    to -= getHeaderViewsCount();
                    if (from >= 0 && to >= 0 && from != to) {
                        dropListener.drop(from, to);
                    }
                    return true;
                } else if (done == 2) {
                    if (Math.abs(ev.getX() - downX) > getWidth() / 3f && downPosition >= getHeaderViewsCount()) {
                        removeListener.remove(downPosition - getHeaderViewsCount());
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                mode = 0;
                return false;
            default:
                return mode != 0;
        }
    }

    private boolean isOnHandle(int position, int x, int y) {
        if (dragHandleId == 0) {
            return true;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect r = new Rect();
        handle.getDrawingRect(r);
        offsetDescendantRectToMyCoords(handle, r);
        return r.contains(x, y);
    }
}
