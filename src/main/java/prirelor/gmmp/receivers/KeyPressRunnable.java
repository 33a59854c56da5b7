/*
 * Delayed check that waits until a key has been quiet for 500 ms. It then reports the burst
 * tallied in MediaKeyHandler.pendingPresses through the callback and clears that key's tally.
 */
package prirelor.gmmp.receivers;

class KeyPressRunnable implements Runnable {
    int keyCode;
    KeyPressCallback callback;
    long time;
    final MediaKeyHandler owner;

    public KeyPressRunnable(MediaKeyHandler owner, int key, KeyPressCallback callback, long time) {
        this.owner = owner;
        keyCode = key;
        this.callback = callback;
        this.time = time;
    }

    @Override
    public void run() {
        long cur = System.currentTimeMillis();
        KeyPressState state = (KeyPressState) owner.pendingPresses.get(keyCode);

        // A newer event since scheduling, less than 500 ms ago, with fewer than three releases,
        // pushes the decision back. For example, scheduled at t=0, event at 300, run at 500: the
        // check waits 300 more and runs at 800 with time 300.
        if (state.lastTime != time && cur - state.lastTime < 500L &&
                state.downCount < 3) {
            reschedule(cur, state.lastTime);
        } else {
            // Equal counts mean every press was released, so it is a click; otherwise the last
            // press is still held.
            if (state.upCount == state.downCount) {
                if (state.upCount == 1) {
                    callback.onSingleClick(keyCode);
                } else if (state.upCount == 2) {
                    callback.onDoubleClick(keyCode);
                } else {
                    callback.onTripleClick(keyCode);
                }
            } else if (state.upCount == 1) {
                callback.onSingleHold(keyCode);
            } else if (state.upCount == 2) {
                callback.onDoubleHold(keyCode);
            } else {
                callback.onTripleHold(keyCode);
            }

            owner.pendingPresses.remove(keyCode);
        }
    }

    private void reschedule(long now, long lastTime) {
        owner.handler.postDelayed(new KeyPressRunnable(owner, keyCode, callback, lastTime),
                500L - (now - lastTime));
    }
}
