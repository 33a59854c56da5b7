/*
 * Periodic tick for the now-playing display. It posts message 0 to the view's handler and passes
 * the timerStopped flag back and forth with MediaControlHandler, which clears it after each
 * update.
 */
package prirelor.gmmp.views;

import java.util.TimerTask;

import prirelor.gmmp.util.Logger;

class ProgressTimerTask extends TimerTask {
    final MediaControlView view;

    ProgressTimerTask(MediaControlView view) {
        super();
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // If the previous update has not been handled yet, timerStopped is still true. The
            // timer is then cancelled, and userSeeking marks that the handler must restart it.
            if (!view.timerStopped) {
                view.timerStopped = true;
                if (view.handler != null) {
                    view.handler.sendEmptyMessage(0);
                }
            } else {
                synchronized (this) {
                    view.pollTimer.cancel();
                    view.pollTimer = null;
                    view.userSeeking = true;
                }
            }
        } catch (Exception e) {
            Logger.log("MediaControlView", e);
        }
    }
}
