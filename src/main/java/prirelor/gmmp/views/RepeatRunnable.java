/*
 * Runs the action and reschedules itself one interval later, forming the hold-to-repeat loop.
 */
package prirelor.gmmp.views;

import android.os.SystemClock;

class RepeatRunnable implements Runnable {
    final RepeatTouchListener listener;
    final Runnable action;

    RepeatRunnable(RepeatTouchListener listener, Runnable action) {
        this.listener = listener;
        this.action = action;
    }

    @Override
    public void run() {
        action.run();
        // After release the handler is null, and the loop stops here.
        if (listener.handler != null) {
            listener.handler.postAtTime(listener.repeater, SystemClock.uptimeMillis() + listener.interval);
        }
    }
}
