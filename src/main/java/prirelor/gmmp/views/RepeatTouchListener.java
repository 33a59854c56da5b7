/*
 * Repeats an action while a view is pressed. Touch down runs it at once through RepeatRunnable,
 * which reposts itself every interval milliseconds until up or cancel removes it.
 */
package prirelor.gmmp.views;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchListener implements View.OnTouchListener {
    Handler handler;
    Runnable repeater;
    long interval;

    public RepeatTouchListener(Runnable runnable, long interval) {
        // Handler() binds to the constructing thread's Looper, so this must be built on the thread
        // that receives the touches.
        handler = new Handler();
        repeater = new RepeatRunnable(this, runnable);

        this.interval = interval;
    }

    public void release() {
        repeater = null;
        handler = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eventAction = event.getAction();

        switch (eventAction) {
        case MotionEvent.ACTION_DOWN:
            // Removing first keeps a second down event from starting a parallel loop.
            handler.removeCallbacks(repeater);
            handler.post(repeater);
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            handler.removeCallbacks(repeater);
            break;
        default:
            break;
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
