/*
 * Opens the view order fragment in FragmentHolderActivity, drags one tab row to a new place with
 * real touch events, saves from the menu and reads the stored order back from the default shared
 * preferences. drag takes its coordinates from the current row positions, so the list must be
 * measured and laid out before it is called.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import prirelor.gmmp.activities.FragmentHolderActivity;
import prirelor.gmmp.classic.R;

/**
 * View order: the library tabs dragged into a new order by their handles in the list and
 * saved from the menu (the first-run Material theme orders the library tabs).
 */
@RunWith(RobolectricTestRunner.class)
public class ViewOrderScreenTest {

    /**
     * Sends a single touch event at height y, four pixels in from the row's left edge, where the
     * drag starts from; the event is recycled once dispatched.
     */
    private static void touch(ListView list, int action, View row, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                action, row.getLeft() + 4, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags row `from` by its handle and drops it on row `to`. */
    static void drag(ListView list, int from, int to) {
        View start = list.getChildAt(from);
        View end = list.getChildAt(to);
        // Both points are row centres: rows 0 and 2 of equal height h give y0 = h/2 and y1 = 2.5h.
        float y0 = start.getTop() + start.getHeight() / 2f;
        float y1 = end.getTop() + end.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, start, y0);
        // The move to the midpoint gives the drag an intermediate step before it reaches the
        // target, instead of one jump.
        touch(list, MotionEvent.ACTION_MOVE, start, (y0 + y1) / 2);
        touch(list, MotionEvent.ACTION_MOVE, start, y1);
        touch(list, MotionEvent.ACTION_UP, start, y1);
    }

    @Test
    public void draggedTabOrderIsSaved() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)
                .putExtra("fragment_type", "ViewOrderFragment");
        ActivityController<FragmentHolderActivity> controller =
                Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentHolderActivity activity = controller.get();

        ListView list = activity.findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Four rows, one for each library tab.
        assertEquals(4, list.getChildCount());

        // Dropping row 0 on row 2 shifts rows 1 and 2 up, so the order 0,1,2,3 becomes 1,2,0,3,
        // the string checked below.
        drag(list, 0, 2);
        // Save must store the order and finish the activity, and both are asserted below.
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_save));

        assertEquals("1,2,0,3", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("ui_material_library_view_order", null));
        assertTrue(activity.isFinishing());
    }
}
