/*
 * Tallies media-button presses and releases per key code from EXTRA_KEY_EVENT intents.
 * KeyPressRunnable, posted on the main-looper handler, classifies each burst and calls the
 * KeyPressCallback. pendingPresses is shared with those runnables, which read and remove entries
 * on the main thread.
 */
package prirelor.gmmp.receivers;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.HashMap;

public class MediaKeyHandler {
    /**
     * Raw map from boxed key code to KeyPressState. An entry lives from a key's first press until
     * its burst is reported.
     */
    HashMap pendingPresses = new HashMap();
    Handler handler;

    public MediaKeyHandler() {
        handler = new Handler(Looper.getMainLooper());
    }

    public boolean handleKeyEvent(Intent intent, KeyPressCallback callback) {
        KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (event != null) {
            long currentTime = System.currentTimeMillis();

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int key = event.getKeyCode();
                KeyPressState state = (KeyPressState) pendingPresses.get(key);

                if (state == null) {
                    state = new KeyPressState(this);
                }

                state.upCount++;
                state.lastTime = currentTime;

                pendingPresses.put(key, state);

                // the first press starts a 500 ms window in which further presses are counted
                if (state.upCount == 1) {
                    handler.postDelayed(new KeyPressRunnable(this, key, callback, currentTime),
                            500L);
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                int key = event.getKeyCode();
                KeyPressState state = (KeyPressState) pendingPresses.get(key);

                // A release with no tracked press, such as one after its burst was already
                // reported, is consumed without being counted.
                if (state == null) {
                    return true;
                }

                state.downCount++;
                state.lastTime = currentTime;

                pendingPresses.put(key, state);
            }

            // Any intent carrying a KeyEvent counts as handled, whatever its action; only an
            // intent without one returns false.
            return true;
        }

        return false;
    }

    public void release() {
    }
}
