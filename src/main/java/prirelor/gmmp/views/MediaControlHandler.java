/*
 * Handles message 0 by refreshing the now-playing display, and restarts the poll timer when
 * userSeeking shows that ProgressTimerTask cancelled it.
 */
package prirelor.gmmp.views;

import android.os.Handler;
import android.os.Message;

class MediaControlHandler extends Handler {
    final MediaControlView view;

    MediaControlHandler(MediaControlView view) {
        // Handler() binds to the Looper of the thread that constructs it.
        super();
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            view.updateNowPlaying();
            // Clearing this lets the next timer tick post another update instead of cancelling the
            // timer.
            view.timerStopped = false;

            synchronized (this) {
                if (view.userSeeking) {
                    view.startTimer();
                    view.userSeeking = false;
                }
            }
        }
    }
}
